package net.dalvavo.golf.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;

/**
 * A change of a store: the edit units of a committed transaction and the observers brought up to
 * date after it, or a code for a change of the whole store (1 cleared, 2 loaded).
 */
public class EntityChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final transient EditUnit[] editUnits;
	private final transient Collection<?> observers;
	private final int code;

	public EntityChangeEvent(ProjectStore store, EditUnit[] editUnits, Collection<?> observers) {
		super(store);
		this.editUnits = editUnits;
		this.observers = observers;
		this.code = 0;
	}

	public EntityChangeEvent(ProjectStore store, int code) {
		super(store);
		this.editUnits = new EditUnit[0];
		this.observers = Collections.emptyList();
		this.code = code;
	}

	public EditUnit[] getEditUnits() {
		return editUnits;
	}

	public Collection<?> getObservers() {
		return observers;
	}

	public int getCode() {
		return code;
	}

	public String describe() {
		return "code=" + code + ", editUnits=" + Arrays.toString(editUnits) + ", observers=" + observers;
	}
}
