/*
 * Holds one device session's key, channel and status, plus the time of its last activity.
 * touchSession refreshes that time, and isTimeout compares the elapsed milliseconds against
 * Constants.CLIENT_TIMEOUT.
 */
package common.mb.thrack.org;

import io.netty.channel.Channel;

/** 已登录的设备 */
public class Client {

	public enum Status {
		AUTH, ACTIVE, TIMEOUT
	}

	private String key;
	private Channel channel;
	/**
	 * Stays null until setStatus or touchSession is called, so toString shows status=null before
	 * then.
	 */
	private Status status;
	/** 最后活跃时间 */
	private long lastTime = System.currentTimeMillis();

	public Client(String key, Channel channel) {
		this.key = key;
		this.channel = channel;
	}

	public String getKey() {
		return key;
	}

	public Channel getChannel() {
		return channel;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void touchSession(Status status) {
		this.status = status;
		this.lastTime = System.currentTimeMillis();
	}

	public long getTimeout() {
		// Milliseconds since the last touchSession, or since construction if touchSession was
		// never called.
		return System.currentTimeMillis() - lastTime;
	}

	public boolean isTimeout() {
		return getTimeout() > Constants.CLIENT_TIMEOUT;
	}

	@Override
	public String toString() {
		return "[key=" + key + ", status=" + status + "]";
	}
}
