/*
 * Plain mutable holder for a version number, file name and timestamp with no validation; version
 * and timestamp read 0 and fileName null until set.
 */
package cn.fendedex.sdk.entity.vo;

public final class TimedLabel {
    private int version = 0;
    private String fileName;
    /**
     * A bare long whose unit this class does not fix.
     */
    private long timestamp;

    public final int getVersion() {
        return this.version;
    }

    public final void setVersion(int newValue) {
        this.version = newValue;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final void setFileName(String newValue) {
        this.fileName = newValue;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long newValue) {
        this.timestamp = newValue;
    }
}
