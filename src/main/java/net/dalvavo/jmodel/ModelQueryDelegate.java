package net.dalvavo.jmodel;

import app.emf.bridge.ElementQuery;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Operation;

/**
 * Answers the model queries of a ModelResourceManager through its findElements.
 */
public class ModelQueryDelegate {
	private static final Comparator<NamedElement> BY_NAME = Comparator.comparing(NamedElement::getName,
			Comparator.nullsFirst(Comparator.naturalOrder()));

	private final ModelResourceManager store;

	public ModelQueryDelegate(ModelResourceManager store) {
		this.store = store;
	}

	/** The classifiers with the name. */
	public Iterator<Classifier> getClassifierIterator(String name) {
		return store.findElements(new ElementQuery<>(Classifier.class, c -> name.equals(c.getName()), null))
				.iterator();
	}

	/** Every classifier, in model order. */
	public List<Classifier> getClassifiers() {
		return store.findElements(new ElementQuery<>(Classifier.class, null, null));
	}

	/** Every classifier, sorted by name. */
	public List<Classifier> getClassifierList() {
		return store.findElements(new ElementQuery<>(Classifier.class, null, BY_NAME));
	}

	/** The classifiers the element owns, sorted by name. */
	public List<Classifier> getOwnedClassifiers(Element element) {
		return element.getOwnedElements().stream().filter(Classifier.class::isInstance)
				.map(Classifier.class::cast).sorted(BY_NAME).collect(Collectors.toList());
	}

	public List<UMLStateChartDiagram> getStateMachines() {
		return store.findElements(new ElementQuery<>(UMLStateChartDiagram.class, null, null));
	}

	public List<Operation> getOperations() {
		return store.findElements(new ElementQuery<>(Operation.class, null, null));
	}

	/** The qualified name, which tells classifiers of the same name apart. */
	public String getClassifierName(Classifier classifier) {
		return classifier.getQualifiedName();
	}
}
