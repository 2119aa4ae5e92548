package com.evdario.soline.common.aidl;

/** A plug-in's server; packets cross as their JSON text (common.packet). */
interface IServerSCloud {
	int connect(String uri);
	int disconnect(String uri);
	int getState(String uri);
	String getLine(String uri);
	String getEntry(String uri);
	String getEntryLast(String uri, long sequence);
	String getEntryNext(String uri, long sequence);
	String getEntryPrev(String uri, long sequence);
	String getWatch(String uri, long sequence, long time);
	String action(String uri);
	boolean download(String uri, String path);
	boolean clear();
	String getString(int kind);
	String getDrawable(int kind);
	String getDrawableUri(String uri);
	String getError();
}
