package de.lanritro.integration.util.sax.serializationfw;

public class StackItem
{
	private String refId;
	private Object item;

	/**
	 * A null obj is replaced by a fresh Object, so identity lookups never match it.
	 */
	public StackItem(String refId, Object obj)
	{
		this.refId = "";
		this.refId = refId;
		// an empty object wouldn't be pushed into the stack...
		this.item = (obj != null) ? obj : new Object();
	}

	public String getRefId()
	{
		return refId;
	}

	public Object getContainedObject()
	{
		return item;
	}
}
