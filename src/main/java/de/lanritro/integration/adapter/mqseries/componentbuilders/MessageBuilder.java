/*
 * Builds an outgoing MQMessage from the builder's settings and a content buffer. The format key
 * and the messageFlags.MQC. keys are resolved specially, correlationId and messageId are
 * Base64-decoded, and every other key is set on the message by reflection before the body is
 * written.
 */
package de.lanritro.integration.adapter.mqseries.componentbuilders;

import com.ibm.mq.MQC;
import com.ibm.mq.MQMessage;

import de.lanritro.integration.util.reflection.FieldGetterMethod;
import de.lanritro.integration.util.reflection.FieldSetterMethod;
import de.lanritro.integration.util.reflection.ReflectionException;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class MessageBuilder extends BasicBuilder {
	
	private static final String FORMAT = "format";
	private static final FieldGetterMethod MQCGetter = new FieldGetterMethod(MQC.class, MQC.class);
	private static final String MQCWITHDOT = "MQC.";
	
	private static final String MESSAGEFLAGWITHDOT = "messageFlags.MQC.";
	private static final String CORRELATIONID = "correlationId";
	private static final String MESSAGEID = "messageId";
	
	/**
	 * At most one of buff and strBuff is non-null, because each setContent clears the other.
	 */
	private byte[] buff;
	private String strBuff;
	
	
	public MessageBuilder() {
	}
	
	/**
	 * Sums the int MQC constants named by each messageFlags.MQC.<name> key whose value is true in
	 * any case; false or any other value adds nothing, and an unknown name throws
	 * ReflectionException.
	 */
	private static int extractMessageFlags(Map params) throws ReflectionException {
		int flag = 0;
		Iterator it = params.keySet().iterator();
		while (it.hasNext()) {
			String paramName = (String)it.next();
			if (paramName.startsWith(MESSAGEFLAGWITHDOT)) {
				String paramValue = (String)params.get(paramName);
				if ((paramValue != null)&&(paramValue.trim().equalsIgnoreCase("true")))
					flag = flag + MQCGetter.readIntField(paramName.substring(MESSAGEFLAGWITHDOT.length()));
			}
		}
		return flag;
	}
	
	
	public MQMessage buildMessage() throws ReflectionException, IOException
	{
		Map parameters = getParameters();
		
		String format = (String)getParameters().get(FORMAT);
		// A blank or missing format falls back to MQFMT_STRING; a value such as MQC.MQFMT_NONE is
		// looked up as that constant, and any other text is used as the format exactly as given.
		if ((format == null)||(format.trim().length() < 1))
			format = MQC.MQFMT_STRING;
		MQMessage outMsg = new MQMessage();
		if (format.startsWith(MQCWITHDOT)) {
		    outMsg.format = MQCGetter.readStringField(format.substring(MQCWITHDOT.length()));
		} else {
		    outMsg.format = format;
		    }
		    
		outMsg.messageFlags = extractMessageFlags(parameters);
		// The setter targets this message object, so each remaining key is written to the field of
		// outMsg that it names.
		FieldSetterMethod setter = new FieldSetterMethod(outMsg, outMsg.getClass());
		Iterator it = parameters.keySet().iterator();
		while (it.hasNext()) {
			String paramName = (String)it.next();
			if (!isforSpecialHandling(paramName)) {
				if (!isCorrelationOrMessageID(paramName)) {
			        setter.setField(paramName, (String)parameters.get(paramName));
				} else {
					// ids are passed Base64-encoded
					String paramValue = (String)parameters.get(paramName);
					byte[] id = Base64.decodeBase64(paramValue.getBytes("UTF-8"));
					if (paramName.equals(CORRELATIONID)) {
						outMsg.correlationId = id;
					} else {
						outMsg.messageId = id;
					}
				}
			}
		}
		
		// The body is written last, after all header fields; if neither setContent was called, the
		// message has no data.
		setContent(outMsg);
		return outMsg;
	}

	private boolean isCorrelationOrMessageID(String paramName) {
		if ((paramName.equals(CORRELATIONID))||(paramName.equals(MESSAGEID)))
			return true;
		return false;
	}

	private void setContent(MQMessage msg) throws IOException {
		if (buff != null)
		    msg.write(buff);
		if (strBuff != null)
		    msg.writeString(strBuff);
	}

	public void setContent(byte[] buff2) {
		buff = buff2;
		strBuff = null;
	}

	public void setContent(String s)
	{
		strBuff = s;
		buff = null;
	}
	
	private static boolean isforSpecialHandling(String s)
	{
		if ((s.equals(FORMAT))||(s.startsWith(MESSAGEFLAGWITHDOT)))
			return true;
		return false;
	}

}
