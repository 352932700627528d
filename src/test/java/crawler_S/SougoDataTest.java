package crawler_S;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.FSDirectory;
import org.junit.jupiter.api.Test;

class SougoDataTest {
	@Test
	void mainIndexesEachDocRecordWithItsUrlAndSkipsTheRest() throws Exception {
		Path index = Paths.get("D:/crawler/page072Index");
		if (Files.exists(index))
			try (Stream<Path> files = Files.walk(index)) {
				// Reverse order deletes files before their folders, because a folder that still
				// holds files is not removed.
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		Files.createDirectories(index.getParent());
		StringBuilder dump = new StringBuilder();
		// Each pass adds one record with a URL and one without, so six records go in and three
		// should be indexed.
		for (int i = 1; i <= 3; i++)
			dump.append("<DOC>\n<DOCNO>doc-" + i + "</DOCNO>\n<URL>http://www.example.com/p" + i
					+ "</URL>\n<html><body>页面 " + i + "</body></html>\n</DOC>\n\n<DOC>\n<DOCNO>no-url</DOCNO>\n</DOC>\n");
		Files.write(Paths.get("D:/crawler/pages.072"), dump.toString().getBytes("UTF-8"));

		// Main takes no arguments, so the dump and index paths above must match the ones it reads
		// and writes.
		SougoData.main(new String[0]);

		try (IndexReader reader = IndexReader.open(FSDirectory.open(new File("D:/crawler/page072Index")))) {
			assertEquals(3, reader.numDocs());
			Set<String> urls = new HashSet<String>();
			for (int i = 0; i < reader.maxDoc(); i++)
				urls.add(reader.document(i).get("url"));
			assertEquals(Set.of("http://www.example.com/p1", "http://www.example.com/p2", "http://www.example.com/p3"), urls);
		}
	}
}
