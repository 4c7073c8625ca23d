// Stand-in for the IM SDK's EMConnectionListener: told when the in-memory messaging service drops the connection.
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
