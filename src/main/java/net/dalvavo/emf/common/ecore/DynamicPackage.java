/*
 * Subclasses declare their classes, attributes and references in field initializers, and each
 * helper here creates the Ecore object and adds it to this package or to its owner class. The
 * constructor installs a factory that uses a creator recorded by eClass when one exists and
 * otherwise falls back to EMF's dynamic creation. A subclass's field initializers run only after
 * this constructor returns, so the package is already in the global registry before its classes
 * are added.
 */
package net.dalvavo.emf.common.ecore;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Base of the project's hand-written EMF packages: builds the classes and features in code and
 * registers the package under its namespace URI. Its factory creates the Java class given for an
 * EClass; other classes are created dynamically.
 */
public abstract class DynamicPackage extends EPackageImpl {
	/**
	 * Filled by eClass and read by the factory. A class with no entry here is built by the
	 * inherited EFactoryImpl.create.
	 */
	private final Map<EClass, Supplier<? extends EObject>> creators = new HashMap<>();

	protected DynamicPackage(String name, String nsURI) {
		setName(name);
		setNsPrefix(name);
		setNsURI(nsURI);
		setEFactoryInstance(new EFactoryImpl() {
			@Override
			public EObject create(EClass eClass) {
				Supplier<? extends EObject> creator = creators.get(eClass);
				return creator != null ? creator.get() : super.create(eClass);
			}
		});
		EPackage.Registry.INSTANCE.put(nsURI, this);
	}

	protected EClass eClass(String name, Class<?> instanceClass, Supplier<? extends EObject> creator,
			EClass... superTypes) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		eClass.setInstanceClass(instanceClass);
		// A class with neither a creator nor a Map.Entry instance class is made abstract.
		// Map-entry classes stay concrete, so EMF can still create their entries without a
		// creator.
		eClass.setAbstract(creator == null && instanceClass != java.util.Map.Entry.class);
		eClass.getESuperTypes().addAll(java.util.Arrays.asList(superTypes));
		getEClassifiers().add(eClass);
		if (creator != null) {
			creators.put(eClass, creator);
		}
		return eClass;
	}

	protected EAttribute attribute(EClass owner, String name, EClassifier type) {
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setName(name);
		attribute.setEType(type);
		owner.getEStructuralFeatures().add(attribute);
		return attribute;
	}

	protected EReference reference(EClass owner, String name, EClass type, boolean containment, boolean many) {
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setName(name);
		reference.setEType(type);
		reference.setContainment(containment);
		// An upper bound of -1 is EMF's unbounded multiplicity, which makes the reference a list;
		// otherwise it holds at most one object.
		reference.setUpperBound(many ? -1 : 1);
		owner.getEStructuralFeatures().add(reference);
		return reference;
	}
}
