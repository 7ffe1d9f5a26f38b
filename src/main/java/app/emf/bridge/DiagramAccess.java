package app.emf.bridge;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.dd.di.Diagram;
import net.dalvavo.dd.di.DiagramElement;

/**
 * Reads the elements of diagrams.
 */
public final class DiagramAccess {
	private DiagramAccess() {
	}

	/** The elements the diagram owns, at every depth, parents first. */
	public static List<DiagramElement> allElements(Diagram diagram) {
		List<DiagramElement> elements = new ArrayList<>();
		addOwned(diagram, elements);
		return elements;
	}

	private static void addOwned(DiagramElement owner, List<DiagramElement> elements) {
		for (DiagramElement element : owner.getOwnedElements()) {
			elements.add(element);
			addOwned(element, elements);
		}
	}
}
