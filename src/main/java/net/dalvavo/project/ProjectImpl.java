/*
 * Keeps a project as a dynamic object whose features go through the project package's literals.
 * Its model resources are the resources in its own resource's set whose URI scheme is "project".
 * save collects those resources into one DOM, writes it to a temporary file, lets a BackupAdapter
 * found on the resource set copy the old file, and then moves the new file into place. load needs
 * location set and creates one resource per stored entry. close unloads all of them and removes
 * them from the set.
 */
package net.dalvavo.project;

import app.emf.bridge.BackupAdapter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.dalvavo.emf.common.ecore.EObjects;
import net.dalvavo.model.extension.Preferences;
import net.dalvavo.project.ProjectPackage.Literals;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The project file is one XML document: a "project" element with one "resource" element per
 * resource, named by the last segment of its URI, holding that resource's XMI.
 */
class ProjectImpl extends DynamicEObjectImpl implements Project {
	/**
	 * Entry name of the project's own resource in the file. load skips this entry, since that
	 * resource is already loaded.
	 */
	static final String PROJECT_RESOURCE = "project.axmp";
	/**
	 * For example, createResourceURI("model.uml") gives "project:/model.uml". Its scheme marks it
	 * as a model resource, and its last segment becomes its entry name on save.
	 */
	static final String SCHEME = "project";

	/** The file the project was loaded from. */
	URI location;

	ProjectImpl() {
		super(Literals.PROJECT);
	}

	@Override
	public String getId() {
		return (String) eGet(Literals.PROJECT__ID);
	}

	@Override
	public void setId(String id) {
		eSet(Literals.PROJECT__ID, id);
	}

	@Override
	public boolean isDirty() {
		return (Boolean) eGet(Literals.PROJECT__MODIFIED);
	}

	@Override
	public void setDirty(boolean dirty) {
		eSet(Literals.PROJECT__MODIFIED, dirty);
	}

	@Override
	@SuppressWarnings("unchecked")
	public EList<Facet> getFacets() {
		return (EList<Facet>) eGet(Literals.PROJECT__FACETS);
	}

	/**
	 * Returns the first facet with an equal namespace URI. nsUri itself must not be null, and
	 * facets whose URI is null never match.
	 */
	@Override
	public Facet getFacet(String nsUri) {
		for (Facet facet : getFacets()) {
			if (nsUri.equals(facet.getNsUri())) {
				return facet;
			}
		}
		return null;
	}

	@Override
	public Preferences getPreferences() {
		return (Preferences) eGet(Literals.PROJECT__PREFERENCES);
	}

	@Override
	public void setPreferences(Preferences preferences) {
		eSet(Literals.PROJECT__PREFERENCES, preferences);
	}

	@Override
	public VersionHistory getVersionHistory() {
		return (VersionHistory) eGet(Literals.PROJECT__VERSION_HISTORY);
	}

	@Override
	public void setVersionHistory(VersionHistory versionHistory) {
		eSet(Literals.PROJECT__VERSION_HISTORY, versionHistory);
	}

	@Override
	public long getTimestamp() {
		VersionHistory versionHistory = getVersionHistory();
		return versionHistory == null ? 0 : versionHistory.getTimestamp();
	}

	@Override
	public EList<Resource> getResources() {
		// Built fresh on each call, in resource-set order, and wrapped as unmodifiable, so changes
		// to it never reach the set. The list is empty while the project is outside a resource
		// set, and resources without a URI are left out.
		EList<Resource> resources = new BasicEList<>();
		Resource own = eResource();
		if (own != null && own.getResourceSet() != null) {
			for (Resource resource : own.getResourceSet().getResources()) {
				if (resource.getURI() != null && SCHEME.equals(resource.getURI().scheme())) {
					resources.add(resource);
				}
			}
		}
		return ECollections.unmodifiableEList(resources);
	}

	@Override
	public URI createResourceURI(String name) {
		return URI.createURI(SCHEME + ":/" + name);
	}

	@Override
	public boolean isReadOnly(Resource resource) {
		return resource != eResource() && !getResources().contains(resource);
	}

	@Override
	public Facet getFacet(EObject object) {
		for (Facet facet : getFacets()) {
			if (EObjects.findContainer(facet.getRootObjects()::contains, object) != null) {
				return facet;
			}
		}
		return null;
	}

	@Override
	public boolean isFacetEnabled(Facet facet) {
		return facet.isEnabled();
	}

	@Override
	public Resource getUserResourceEntry(Resource resource) {
		return getResources().contains(resource) ? resource : null;
	}

	@Override
	public void save(URI uri, Map<String, Object> options) throws IOException {
		// The unmodifiable list is copied so the project's own resource can go first and become
		// the file's first entry.
		List<Resource> resources = new ArrayList<>(getResources());
		resources.add(0, eResource());
		Document document = newDocument();
		Element root = document.createElement("project");
		document.appendChild(root);
		for (Resource resource : resources) {
			if (resource instanceof TransientResource) {
				continue;
			}
			Element entry = document.createElement("resource");
			entry.setAttribute("name", resource == eResource() ? PROJECT_RESOURCE : resource.getURI().lastSegment());
			// Each resource is saved to a document of its own. Its root is then deep-copied with
			// importNode, because a DOM node can only be appended within the document that owns
			// it.
			Document content = ((XMLResource) resource).save(newDocument(), options, null);
			entry.appendChild(document.importNode(content.getDocumentElement(), true));
			root.appendChild(entry);
		}

		// written beside the target and moved over it, so a failed save leaves the old file
		Path file = Paths.get(uri.toFileString()).toAbsolutePath();
		// Placed in the target's own directory, so the final move stays on one file system.
		Path written = Files.createTempFile(file.getParent(), file.getFileName().toString(), ".tmp");
		try (OutputStream out = Files.newOutputStream(written)) {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(document), new StreamResult(out));
		} catch (TransformerException e) {
			// On a transformation failure, the partial file is deleted and the target is left as
			// it was.
			Files.delete(written);
			throw new IOException("Cannot write " + file, e);
		}
		// The backup is taken only after the new content is fully written, so a failed write
		// leaves no backup. Without an adapter on the resource set, no backup is made.
		BackupAdapter backup = BackupAdapter.find(eResource().getResourceSet());
		if (backup != null) {
			backup.backup(file);
		}
		Files.move(written, file, StandardCopyOption.REPLACE_EXISTING);
	}

	@Override
	public void load(Map<?, ?> options) throws IOException {
		// location must point to the project file, and the project must already be in a resource
		// set.
		ResourceSet resourceSet = eResource().getResourceSet();
		for (Map.Entry<String, Element> entry : readEntries(location).entrySet()) {
			if (!PROJECT_RESOURCE.equals(entry.getKey())) {
				Resource resource = resourceSet.createResource(createResourceURI(entry.getKey()), "");
				loadEntry(resource, entry.getValue(), options);
			}
		}
	}

	@Override
	public void close() {
		// getResources is unmodifiable, so it is copied in order to append the project's own
		// resource, which is then unloaded last.
		List<Resource> resources = new ArrayList<>(getResources());
		resources.add(eResource());
		// Read before the loop, because once its resource is unloaded the project is no longer in
		// it.
		ResourceSet resourceSet = eResource().getResourceSet();
		for (Resource resource : resources) {
			resource.unload();
			resourceSet.getResources().remove(resource);
		}
	}

	/** The resources' XMI elements in a project file, by name. */
	static Map<String, Element> readEntries(URI uri) throws IOException {
		Document document;
		try {
			document = documentBuilderFactory().newDocumentBuilder().parse(uri.toFileString());
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Not a project file: " + uri, e);
		}
		// Kept in document order. A repeated name takes the later element but keeps the earlier
		// position.
		Map<String, Element> entries = new LinkedHashMap<>();
		NodeList resources = document.getElementsByTagName("resource");
		for (int i = 0; i < resources.getLength(); i++) {
			Element resource = (Element) resources.item(i);
			// The first element child is the resource's XMI root. Text such as whitespace is
			// passed over, and a resource element with no element child is left out.
			for (Node child = resource.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element) {
					entries.put(resource.getAttribute("name"), (Element) child);
					break;
				}
			}
		}
		return entries;
	}

	/**
	 * A null options map is replaced by an empty one before the resource reads its content from
	 * the element.
	 */
	static void loadEntry(Resource resource, Element content, Map<?, ?> options) throws IOException {
		((XMLResource) resource).load(content, options == null ? Collections.emptyMap() : options);
	}

	private static Document newDocument() throws IOException {
		try {
			return documentBuilderFactory().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
	}

	private static DocumentBuilderFactory documentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// XMI uses XML namespaces, so both parsed and newly built documents keep them.
		factory.setNamespaceAware(true);
		return factory;
	}
}
