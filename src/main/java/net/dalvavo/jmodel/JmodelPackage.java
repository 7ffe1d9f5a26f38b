/*
 * Defines a UML diagram class, a state-chart diagram that extends it, and a presentation class
 * that owns a contained string-to-string style map. Each concrete class has a small Java
 * implementation whose no-argument constructor is the creator the package's factory calls. These
 * implementations keep their data in the dynamic object and read it through the literals.
 */
package net.dalvavo.jmodel;

import net.dalvavo.dd.di.DiPackage;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.emf.common.ecore.DynamicPackage;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * The diagrams of UML models and the presentations drawn on them.
 */
public class JmodelPackage extends DynamicPackage {
	public static final String eNS_URI = "http://dalvavo.net/jomt/1.0.0/jmodel";

	/**
	 * Built when this class initializes. The fields below then add the classes in order, so each
	 * supertype exists before the class that extends it.
	 */
	public static final JmodelPackage eINSTANCE = new JmodelPackage();

	final EClass umlDiagram = eClass("UMLDiagram", UMLDiagram.class, UMLDiagramImpl::new,
			DiPackage.Literals.DIAGRAM);
	final EClass umlStateChartDiagram = eClass("UMLStateChartDiagram", UMLStateChartDiagram.class,
			UMLStateChartDiagramImpl::new, umlDiagram);
	final EClass presentation = eClass("Presentation", Presentation.class, PresentationImpl::new,
			DiPackage.Literals.DIAGRAM_ELEMENT);
	/**
	 * A containment list of EString-to-EString map entries, which EMF exposes as an EMap;
	 * getStyleMap depends on this for its cast.
	 */
	final EReference presentationStyleMap = reference(presentation, "styleMap",
			EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY, true, true);

	private JmodelPackage() {
		super("jmodel", eNS_URI);
	}

	/**
	 * These constants are set when Literals is first used, and by then eINSTANCE is fully built.
	 */
	public interface Literals {
		EClass UML_DIAGRAM = eINSTANCE.umlDiagram;
		EClass UML_STATE_CHART_DIAGRAM = eINSTANCE.umlStateChartDiagram;
		EClass PRESENTATION = eINSTANCE.presentation;
		EReference PRESENTATION__STYLE_MAP = eINSTANCE.presentationStyleMap;
	}

	/**
	 * Has no no-argument constructor, so no creator is registered for it. Subclasses pass their
	 * own EClass, which must include the owned-elements feature read below.
	 */
	static class DiagramElementImpl extends DynamicEObjectImpl implements DiagramElement {
		DiagramElementImpl(EClass eClass) {
			super(eClass);
		}

		@Override
		@SuppressWarnings("unchecked")
		public EList<DiagramElement> getOwnedElements() {
			return (EList<DiagramElement>) eGet(DiPackage.Literals.DIAGRAM_ELEMENT__OWNED_ELEMENTS);
		}
	}

	static class UMLDiagramImpl extends DiagramElementImpl implements UMLDiagram {
		UMLDiagramImpl() {
			super(Literals.UML_DIAGRAM);
		}

		/**
		 * Lets a subclass, such as the state-chart diagram, pass its own EClass.
		 */
		UMLDiagramImpl(EClass eClass) {
			super(eClass);
		}
	}

	static class UMLStateChartDiagramImpl extends UMLDiagramImpl implements UMLStateChartDiagram {
		UMLStateChartDiagramImpl() {
			super(Literals.UML_STATE_CHART_DIAGRAM);
		}
	}

	static class PresentationImpl extends DiagramElementImpl implements Presentation {
		PresentationImpl() {
			super(Literals.PRESENTATION);
		}

		@Override
		@SuppressWarnings("unchecked")
		public EMap<String, String> getStyleMap() {
			return (EMap<String, String>) eGet(Literals.PRESENTATION__STYLE_MAP);
		}

		@Override
		public boolean hasStyle(String key) {
			// True when the key is present, whatever value it maps to.
			return getStyleMap().containsKey(key);
		}
	}
}
