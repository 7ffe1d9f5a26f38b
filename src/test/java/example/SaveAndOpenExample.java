package example;

import net.dalvavo.jmodel.ModelResourceManager;

import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLFactory;

/**
 * Saves a UML model with two classes to the file given, opens the file in a new store and prints
 * the classifiers found there.
 */
public class SaveAndOpenExample {
	public static void main(String[] args) throws Exception {
		ModelResourceManager store = new ModelResourceManager();
		store.beginTransaction();
		Model model = UMLFactory.eINSTANCE.createModel();
		model.setName("Shop");
		model.createOwnedClass("Customer", false);
		model.createOwnedClass("Order", false);
		store.addEntity(model);
		store.commitTransaction();
		store.saveAs(args[0]);

		ModelResourceManager opened = new ModelResourceManager();
		opened.open(args[0]);
		for (Classifier classifier : opened.getClassifiers()) {
			System.out.println(classifier.getName());
		}
		store.dispose();
		opened.dispose();
	}
}
