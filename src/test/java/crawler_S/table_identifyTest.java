package crawler_S;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Runs against the stand-in site (stubs/OaSite.java) on port 80. */
public class table_identifyTest {
	public static void clear(String dir) throws Exception {
		Path p = Paths.get(dir);
		if (Files.exists(p))
			try (Stream<Path> files = Files.walk(p)) {
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		Files.createDirectories(p);
	}

	@Test
	void mainWritesTheDataTableAndLeavesTheLayoutTableOut() throws Exception {
		clear("D:/crawler/table");
		table_identify.main(new String[0]);
		String[] written = new File("D:/crawler/table").list();
		assertArrayEquals(new String[] { "t1.html" }, written);
		String table = new String(Files.readAllBytes(Paths.get("D:/crawler/table/t1.html")), "UTF-8");
		assertTrue(table.contains("预算金额"), table);
		assertFalse(table.contains("打印"), table);
	}

	@Test
	void getTablesWritesEachNewLinkAndLogsTheCount() throws Exception {
		clear("D:/crawler/2");
		ArrayList<String> links = new ArrayList<String>();
		List<String> records = Files.readAllLines(Paths.get("stubs/records.tsv"));
		for (String r : records.subList(1, 3))
			links.add("http://hq.example/jtzb/dzbx.nsf/vwPublic/" + r.split("\t")[0] + "?OpenDocument");
		table_identify.getTables("2", links);
		for (String link : links) {
			String dir = "D:/crawler/2/table/" + link.replace("/", "_").replace(":", "_").replace("?", "$");
			assertTrue(new File(dir + "/1.html").exists(), dir);
			assertFalse(new File(dir + "/2.html").exists(), dir);
		}
		table_identify.getTables("2", links);
		String log = new String(Files.readAllBytes(Paths.get("D:/crawler/2/logging.txt")), "UTF-8");
		assertTrue(log.contains("newLinksNum:2\t") && log.contains("newLinksNum:0\t"), log);
	}
}
