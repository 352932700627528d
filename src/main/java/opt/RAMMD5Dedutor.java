package opt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;

/** Keeps the MD5s of the contents seen in memory; stored in dir/dedu.txt, one a line. */
public class RAMMD5Dedutor {
	private final Path file;
	private final Set<String> md5s = new LinkedHashSet<String>();

	public RAMMD5Dedutor(Path dir) throws IOException {
		file = dir.resolve("dedu.txt");
		// With no file the set starts empty. Otherwise earlier hashes load and count as seen.
		if (Files.exists(file))
			md5s.addAll(Files.readAllLines(file, StandardCharsets.UTF_8));
	}

	/** True when the content's MD5 is new; it is kept then. */
	public synchronized boolean add(String content) {
		return md5s.add(DigestUtils.md5Hex(content));
	}

	public synchronized int getTotal() {
		return md5s.size();
	}

	public synchronized void close() throws IOException {
		// Overwrites the file with every hash, old and new, in first-seen order.
		Files.write(file, md5s, StandardCharsets.UTF_8);
	}
}
