/*
 * Chooses a Serializator for each value and, when reference checking is on, tracks the objects
 * being written so that cycles become references. In checking mode every buildSerializator call
 * pushes exactly one stack entry and every closeSerializationBranch pops one, so callers must pair
 * them and the stack holds only the current chain of ancestors.
 * setCheckForAlreadySerializedObjects should be set before serialization starts; switching it in
 * between leaves pushes and pops unmatched.
 */
package de.lanritro.integration.util.sax.serializationfw;

import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class SerializatorBuilder
{
	private boolean checkForAlreadySerializedObjects;
	private Stack alreadySerializedObjects;
	private long counter;

	public SerializatorBuilder()
	{
		super();
		this.checkForAlreadySerializedObjects = false;
		alreadySerializedObjects = new Stack();
		counter = 0;
	}

	private String getNextId()
	{
		// Post-increment, so the first id is "0", and ids are not repeated within one builder.
		return String.valueOf(counter++);
	}

	public Serializator buildSerializator(Object obj, SerializationRules rules)
	{
		Serializator serializator = new ObjectSerializator();
		if (obj == null)
		{
			serializator = new EmptySerializator();
			pushToStack("", new Object());
		}
		else
		{
			// Later checks override earlier ones: an object that is both a Map and a List gets
			// MapSerializator, and a rule found for the runtime class overrides both.
			if (obj instanceof List)
				serializator = new ListSerializator();

			if (obj instanceof Map)
				serializator = new MapSerializator();

			if (rules != null && obj != null && rules.getRule(obj.getClass()) != null)
				serializator = rules.getRule(obj.getClass()).getPreferedSerializator();

			// Now the realy interessting part for serialization...
			if (!checkForAlreadySerializedObjects)
			{
				// nothing to do here. Just use the defined serializator...
			}
			else
			// Do we have to check for already serialized objects?
			{
				// Objects are matched by identity and only against ancestors still on the stack. A
				// sibling written earlier has already been popped, so it is written in full again.
				if (isAlreadySerialized(obj))
				{
					pushToStack("", new Object());
					serializator = new ReferenceSerializator();
					serializator.setObjectId(getIdForStackObject(obj));
				}
				else if (!TypeUtils.isSimpleDataType(obj.getClass()))
				{
					String objId = getNextId();
					pushToStack(objId, obj);
					serializator.setObjectId(objId);
				}
				else
				{
					pushToStack("", new Object());
				}
			}
		}
		serializator.setSerializationRules(rules);
		return serializator;
	}

	private String getIdForStackObject(Object obj)
	{
		Iterator it = alreadySerializedObjects.iterator();
		while (it.hasNext())
		{
			StackItem item = (StackItem) it.next();
			if (item.getContainedObject() == obj)
				return item.getRefId();
		}

		return "not found";
	}

	public void closeSerializationBranch()
	{
		if (checkForAlreadySerializedObjects)
			alreadySerializedObjects.pop();
	}

	public boolean isCheckForAlreadySerializedObjects()
	{
		return checkForAlreadySerializedObjects;
	}

	public void setCheckForAlreadySerializedObjects(boolean checkForAlreadySerializedObjects)
	{
		this.checkForAlreadySerializedObjects = checkForAlreadySerializedObjects;
	}

	private boolean isAlreadySerialized(Object obj)
	{
		Iterator it = alreadySerializedObjects.iterator();
		while (it.hasNext())
		{
			StackItem item = (StackItem) it.next();
			if (item.getContainedObject() == obj)
				return true;
		}
		return false;
	}

	private void pushToStack(String id, Object obj)
	{
		if (!checkForAlreadySerializedObjects)
		{

		}
		else
		{
			alreadySerializedObjects.push(new StackItem(id, obj));
		}
	}
}
