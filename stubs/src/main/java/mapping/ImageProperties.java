/* Stand-in for the PTV xMap web service client (package mapping, generated JAX-RPC classes of a proprietary PTV product no registry serves): the members PTVMapping calls. */
package mapping;

public class ImageProperties {

	private int deviceHeight, deviceWidth;

	private FileFormatEnum fileFormat;

	private DistanceUnitEnum scaleUnit;

	public void setDeviceHeight(int deviceHeight) {
		this.deviceHeight = deviceHeight;
	}

	public void setDeviceWidth(int deviceWidth) {
		this.deviceWidth = deviceWidth;
	}

	public void setFileFormat(FileFormatEnum fileFormat) {
		this.fileFormat = fileFormat;
	}

	public void setScaleUnit(DistanceUnitEnum scaleUnit) {
		this.scaleUnit = scaleUnit;
	}

	int getDeviceHeight() {
		return deviceHeight;
	}

	int getDeviceWidth() {
		return deviceWidth;
	}

	FileFormatEnum getFileFormat() {
		return fileFormat;
	}
}
