/*
 * Carries the settings of one standalone workflow run (user, workflow name and id, input content,
 * output file), filled by Main and read by WorkflowExecutor. PID is drawn from IDGenerator when
 * the object is created and has no setter.
 */
package de.lanritro.integration.starter.standalone;

import de.lanritro.integration.util.sax.common.id.impl.IDGenerator;

public class ConfigurationBean {

	private String userId;
	private String wrfName;
	private int wrfId;
	private long PID = IDGenerator.getInstance().nextID().toLong();
	private String outputFile;
	private String content;

	public long getPID() {
		return PID;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getWrfId() {
		return wrfId;
	}

	public void setWrfId(int wrfId) {
		this.wrfId = wrfId;
	}

	public String getWrfName() {
		return wrfName;
	}

	public void setWrfName(String wrfName) {
		this.wrfName = wrfName;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	public String getOutputFile() {
		return outputFile;
	}

	@Override
	public String toString() {
		// Content and output file are left out of this text.
		return getClass() + " user:" + getUserId() + " pid:" + getPID()
				+ " wrfId:" + getWrfId() + " wrfName:" + getWrfName();
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
