package multithread;

import java.io.IOException;

/** A crawl task that can release its resources before the process ends. */
public interface Exitor {
	/**
	 * Releases what the task holds, and may fail with an IOException.
	 */
	void exit() throws IOException;

	String getId();
}
