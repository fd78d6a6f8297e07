package com.cn.melritia.listener;

/**
 * Implemented by the live room activity, which holds the red packet dialogs.
 */
public interface RedPacketListener {

	/** Opens the dialog to send a red packet. */
	void openSendRedPacket();

	/** A red packet arrived in the room: queued and offered to the user. */
	void onRedPacketArrived(String name, String avatar, String packetId);

	/** The user tapped a red packet: grabs it at once. */
	void openRedPacket(String name, String avatar, String packetId);
}
