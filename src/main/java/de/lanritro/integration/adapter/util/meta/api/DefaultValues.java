/*
 * Builds meta objects filled with neutral defaults, which DescriptorFactory then overwrites with
 * whatever attributes the XML supplies. Every call constructs new objects, so callers may change
 * them. The private helpers apply the shared entity and container defaults in one place.
 */
package de.lanritro.integration.adapter.util.meta.api;

import de.lanritro.integration.adapter.util.meta.impl.ColumnImpl;
import de.lanritro.integration.adapter.util.meta.impl.ContainerImpl;
import de.lanritro.integration.adapter.util.meta.impl.DescriptorImpl;
import de.lanritro.integration.adapter.util.meta.impl.EntityImpl;
import de.lanritro.integration.adapter.util.meta.impl.IdentifierImpl;
import de.lanritro.integration.adapter.util.meta.impl.LengthImpl;
import de.lanritro.integration.adapter.util.meta.impl.OrderImpl;
import de.lanritro.integration.adapter.util.meta.impl.RecordImpl;
import de.lanritro.integration.adapter.util.meta.impl.TypeImpl;

import java.util.Vector;

/**
 * This class gives some default values for meta objects.
 *
 */
public class DefaultValues {

	
	/**
	 * Default identifier
	 * @return Identifier
	 */
	public static Identifier getDefaultIdentifier() {
		// Empty identifier string with position and length -1; the factory replaces each one only
		// when its attribute is present.
		return new IdentifierImpl("",-1, -1);
	}

	
	/**
	 * Default type
	 * @return Type
	 */
	public static Type getDefaultType() {
		return new TypeImpl("String");
	}

	
	/**
	 * Default order
	 * @return Order
	 */
	public static Order getDefaultOrder() {
		return new OrderImpl(false);
	}

	
	/**
	 * Default length
	 * @return Length
	 */
	public static Length getDefaultLength() {
		return new LengthImpl(-1, -1, -1);
	}

	
	/**
	 * Default Descriptor
	 * @return Descriptor
	 */
	public static Descriptor getDefaultDescriptor() {
		// The constructor already gives an empty separator, a non-fixed order, column count -1 and
		// an empty list, so only the entity defaults are applied, not setDefaultContainer.
		DescriptorImpl descr = new DescriptorImpl("", getDefaultOrder(), -1, new Vector());
		setDefaultEntity(descr);
		return descr;
	}

	
	/**
	 * Default Record
	 * @return Record
	 */
	public static Record getDefaultRecord() {
		RecordImpl rec = new RecordImpl(-1);
		setDefaultEntity(rec);
		// A record is a container, so besides the entity defaults it also gets an empty element
		// list, column count -1, the default order and an empty separator.
		setDefaultContainer(rec);
		return rec;
	}

	
	/**
	 * Default Column
	 * @return Column
	 */
	public static Column getDefaultColumn() {
		ColumnImpl col = new ColumnImpl("", getDefaultType());
		setDefaultEntity(col);
		col.setDefaultValue("");
		return col;
	}

	
	private static void setDefaultContainer(ContainerImpl cont) {
		cont.setColumnCount(-1);
		cont.setElements(new Vector<Entity>());
		cont.setOrder(getDefaultOrder());
		cont.setSeparator("");
	}

	
	private static void setDefaultEntity(EntityImpl ent) {
		ent.setId("");
		ent.setIdentifier(getDefaultIdentifier());
		ent.setLength(getDefaultLength());
		ent.setMandatory(false);
		// Entities default to multiple and not mandatory.
		ent.setMultiple(true);
		ent.setName("");
		// The parent stays null until DescriptorFactory links the entity into its enclosing
		// container.
		ent.setParent(null);
		ent.setPrefix("");
		ent.setSuffix("");
	}
}
