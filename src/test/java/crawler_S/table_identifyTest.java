/*
 * Tests table_identify against the site on port 80. main must write only the data table of a
 * notice, and getTables must save one folder per new link and log how many links were new. A
 * private rate check is called by reflection on a page built in memory. Output goes to fixed
 * D:/crawler folders, which clear empties before each case. The crawl case compares jsThreads
 * before and after, so any client getTables leaves open fails it.
 */
package crawler_S;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.gargoylesoftware.htmlunit.MockWebConnection;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlTable;

/** Runs against the stand-in site (stubs/OaSite.java) on port 80. */
public class table_identifyTest {
	public static void clear(String dir) throws Exception {
		Path p = Paths.get(dir);
		if (Files.exists(p))
			try (Stream<Path> files = Files.walk(p)) {
				// Reverse order puts each child path before its parent, so every folder is already
				// empty when its delete runs; failed deletes are not reported.
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		// Runs whether or not dir existed, so callers always start from an existing, empty folder.
		Files.createDirectories(p);
	}

	/** Live script threads: HtmlUnit runs one for each client until the client is closed. */
	public static long jsThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("JS executor")).count();
	}

	@Test
	void mainWritesTheDataTableAndLeavesTheLayoutTableOut() throws Exception {
		clear("D:/crawler/table");
		table_identify.main(new String[0]);
		String[] written = new File("D:/crawler/table").list();
		// OaSite notice pages hold a layout table (logo, 打印 print button) and a data table (预算金额
		// budget row), so exactly one file is expected.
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
		long threads = jsThreads();
		// a link that cannot be fetched is left for a later run and does not stop the others
		links.add(0, "http://unknown.example/x");
		table_identify.getTables("2", links);
		assertFalse(new File("D:/crawler/2/table/http___unknown.example_x").exists());
		links.remove(0);
		for (String link : links) {
			String dir = "D:/crawler/2/table/" + link.replace("/", "_").replace(":", "_").replace("?", "$");
			assertTrue(new File(dir + "/1.html").exists(), dir);
			assertFalse(new File(dir + "/2.html").exists(), dir);
		}
		// The same links are now all seen, so the log must hold newLinksNum:0 beside the first
		// run's newLinksNum:2.
		table_identify.getTables("2", links);
		String log = new String(Files.readAllBytes(Paths.get("D:/crawler/2/logging.txt")), "UTF-8");
		assertTrue(log.contains("newLinksNum:2\t") && log.contains("newLinksNum:0\t"), log);
		assertEquals(threads, jsThreads());

		// without the site folder there is no log, but the tables are still handled
		clear("D:/crawler/3");
		// clear recreates the folder, so it is removed again to reach the missing-folder case.
		new File("D:/crawler/3").delete();
		table_identify.getTables("3", new ArrayList<String>(links.subList(0, 1)));
		assertTrue(new File("D:/crawler/3/table").isDirectory());
	}

	@Test
	void aTableWhoseFirstCellIsAnImageButMostlyTextIsData() throws Exception {
		// The check is private and static, hence reflection and a null target.
		Method rate = table_identify.class.getDeclaredMethod("is_table_for_display_rate", HtmlTable.class);
		rate.setAccessible(true);
		MockWebConnection site = new MockWebConnection();
		// Every URL answers with one row: an image cell and two text cells, so text outweighs
		// images two to one.
		site.setDefaultResponse("<html><body><table><tr><td><img src='i.gif'></td><td>单位</td><td>金额</td></tr></table></body></html>");
		try (WebClient client = new WebClient()) {
			client.setWebConnection(site);
			HtmlPage page = client.getPage("http://hq.example/rate");
			assertEquals(false, rate.invoke(null, page.getElementsByTagName("table").get(0)));
		}
	}
}
