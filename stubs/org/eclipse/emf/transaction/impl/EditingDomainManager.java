/*
 * Replacement for EMF Transaction: creates the editing domains and the resource set listeners that
 * plugin.xml files on the class path declare for an editing domain id, as
 *   <extension point="org.eclipse.emf.transaction.editingDomains">
 *     <editingDomain id="..." factory="..."/></extension>
 *   <extension point="org.eclipse.emf.transaction.listeners">
 *     <listener class="..."><editingDomain id="..."/></listener></extension>
 */
package org.eclipse.emf.transaction.impl;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EditingDomainManager {
    private static final EditingDomainManager INSTANCE = new EditingDomainManager();

    private final Map<TransactionalEditingDomain, List<ResourceSetListener>> configured = new WeakHashMap<>();

    public static EditingDomainManager getInstance() {
        return INSTANCE;
    }

    public TransactionalEditingDomain createEditingDomain(String id) {
        for (Element domain : declarations("editingDomain")) {
            if (id.equals(domain.getAttribute("id")) && !domain.getAttribute("factory").isEmpty()) {
                TransactionalEditingDomain.Factory factory = instantiate(domain.getAttribute("factory"));
                return factory.createEditingDomain();
            }
        }
        throw new IllegalArgumentException("No editing domain is declared for " + id);
    }

    public synchronized void configureListeners(String id, TransactionalEditingDomain domain) {
        List<ResourceSetListener> listeners = new ArrayList<>();
        // A listener declared with no editingDomain child is attached to no domain here, while EMF
        // Transaction attaches a listener that names no editing domain to every editing domain.
        for (Element listener : declarations("listener")) {
            NodeList domains = listener.getElementsByTagName("editingDomain");
            for (int i = 0; i < domains.getLength(); i++) {
                if (id.equals(((Element) domains.item(i)).getAttribute("id"))) {
                    ResourceSetListener instance = instantiate(listener.getAttribute("class"));
                    domain.addResourceSetListener(instance);
                    listeners.add(instance);
                }
            }
        }
        configured.put(domain, listeners);
    }

    public synchronized void deconfigureListeners(String id, TransactionalEditingDomain domain) {
        configured.getOrDefault(domain, Collections.emptyList()).forEach(domain::removeResourceSetListener);
        configured.remove(domain);
    }

    private static List<Element> declarations(String tag) {
        List<Element> result = new ArrayList<>();
        try {
            Enumeration<URL> files = EditingDomainManager.class.getClassLoader().getResources("plugin.xml");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                            .getElementsByTagName(tag);
                    for (int i = 0; i < elements.getLength(); i++) {
                        if (((Element) elements.item(i)).getParentNode().getNodeName().equals("extension")) {
                            result.add((Element) elements.item(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read plugin.xml", e);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> T instantiate(String className) {
        try {
            return (T) Class.forName(className, true, EditingDomainManager.class.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }
}
