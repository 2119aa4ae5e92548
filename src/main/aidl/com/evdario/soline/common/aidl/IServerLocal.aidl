package com.evdario.soline.common.aidl;

/** The app's own server (server.local.Operate); packets cross as their JSON text (common.packet). */
interface IServerLocal {
	int connect(String uri);
	int disconnect(String uri);
	int getState(String uri);
	String getLine(String uri);
	String getEntry(String uri);
	String getEntryLast(String uri, long sequence);
	String getEntryNext(String uri, long sequence);
	String getEntryPrev(String uri, long sequence);
	String action(String uri);
	boolean download(String uri, String path);
	String getString(int kind);
	String getDrawable(int kind);
	String getDrawableUri(String uri);
	String getError();
}
