package cn.fendedex.sdk.entity.vo;

public final class TimedLabel {
    private int count = 0;
    private String label;
    private long timestamp;

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int newValue) {
        this.count = newValue;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String newValue) {
        this.label = newValue;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long newValue) {
        this.timestamp = newValue;
    }
}
