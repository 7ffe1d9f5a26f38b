/*
 * Builds the "extension" package: a preferences class that holds a contained list of string
 * key/value entries. EMF presents that list as an EMap because the entry class has Map.Entry as
 * its instance class and has features named key and value.
 */
package net.dalvavo.model.extension;

import java.util.Map;

import net.dalvavo.emf.common.ecore.DynamicPackage;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Model extensions: preferences, a map of string properties.
 */
public class ExtensionPackage extends DynamicPackage {
	public static final String eNS_URI = "http://dalvavo.net/model/extension/1.0.0";

	public static final ExtensionPackage eINSTANCE = new ExtensionPackage();

	/**
	 * No creator is given, yet the class stays concrete because its instance class is Map.Entry,
	 * so EMF's dynamic factory makes the entries.
	 */
	final EClass propertyEntry = eClass("PropertyEntry", Map.Entry.class, null);
	final EAttribute propertyEntryKey = attribute(propertyEntry, "key", EcorePackage.Literals.ESTRING);
	final EAttribute propertyEntryValue = attribute(propertyEntry, "value", EcorePackage.Literals.ESTRING);

	final EClass preferences = eClass("Preferences", Preferences.class, PreferencesImpl::new);
	final EReference preferencesProperties = reference(preferences, "properties", propertyEntry, true, true);

	private ExtensionPackage() {
		super("extension", eNS_URI);
	}

	public interface Literals {
		EClass PREFERENCES = eINSTANCE.preferences;
		EReference PREFERENCES__PROPERTIES = eINSTANCE.preferencesProperties;
		EClass PROPERTY_ENTRY = eINSTANCE.propertyEntry;
		EAttribute PROPERTY_ENTRY__KEY = eINSTANCE.propertyEntryKey;
		EAttribute PROPERTY_ENTRY__VALUE = eINSTANCE.propertyEntryValue;
	}

	/**
	 * The creator for Preferences. Its data lives in the dynamic object and is read through the
	 * literals.
	 */
	static class PreferencesImpl extends DynamicEObjectImpl implements Preferences {
		PreferencesImpl() {
			super(Literals.PREFERENCES);
		}

		@Override
		@SuppressWarnings("unchecked")
		public EMap<String, String> getProperties() {
			return (EMap<String, String>) eGet(Literals.PREFERENCES__PROPERTIES);
		}
	}
}
