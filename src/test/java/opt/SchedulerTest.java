/*
 * Starts opt.Scheduler in a child JVM on the demo site and checks what it leaves behind: the
 * current row in the database, the dedu.txt record list and the saved subpages. The child gets
 * stubs/hosts as its hosts file and the test class path, so it resolves the crawled hosts through
 * that file and sees the same classes. RAMMD5Dedutor is also tested directly for keeping seen
 * content across close and reload.
 */
package opt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import crawler_S.DBUtil;

/** Runs opt.Scheduler as a user starts it, on the demo site (webId 1) of the stand-in site. */
class SchedulerTest {
	static final String DIR = "D:/crawler/1/";

	static String[] current() {
		String[] param = { "run", "M1status", "SampleData_sum" };
		// The tests read index 0 as run, 1 as M1status and 2 as SampleData_sum, the order of
		// param, from the first returned row.
		return DBUtil.select("current", param, 1)[0];
	}

	static int lines(String file) throws Exception {
		return Files.readAllLines(Paths.get(DIR + file)).size();
	}

	static long subpages() throws Exception {
		try (var files = Files.walk(Paths.get(DIR + "subpage"))) {
			// Counts .html files at any depth under subpage.
			return files.filter(p -> p.toString().endsWith(".html")).count();
		}
	}

	static int schedule(String... args) throws Exception {
		// Surefire's test class path is used when set, otherwise this JVM's own class path.
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
				"-Djdk.net.hosts.file=stubs/hosts", "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), "opt.Scheduler"));
		command.addAll(List.of(args));
		// Output and errors go to target/scheduler.log, replaced on each start; the argument test
		// reads it back.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("target/scheduler.log")).start();
		assertTrue(p.waitFor(5, TimeUnit.MINUTES), "Scheduler did not end");
		return p.exitValue();
	}

	static void schedule() throws Exception {
		assertEquals(0, schedule("1"));
		// A finished run must leave run at 0 and M1status at stop.
		assertArrayEquals(new String[] { "0", "stop" }, new String[] { current()[0], current()[1] });
		// Every line of subpage/dedu.txt must match one saved .html page.
		assertEquals(lines("subpage/dedu.txt"), subpages());
	}

	@Test
	void schedulerCrawlsTheSiteAndASecondRunCountsNoRecordAgain() throws Exception {
		crawler_S.table_identifyTest.clear(DIR);
		schedule();
		int records = lines("dedu.txt");
		assertTrue(records > 20, "records " + records);
		// On an empty folder the run's sum equals all lines of dedu.txt.
		assertEquals(records + "", current()[2]);
		assertEquals(3, new File(DIR + "html/0").list().length);

		schedule();
		// Only appended lines count, e.g. 25 lines before and 25 after must give 0.
		assertEquals((lines("dedu.txt") - records) + "", current()[2]);
	}

	@Test
	void aWrongArgumentCountEndsWithoutTheExitHook() throws Exception {
		assertEquals(1, schedule("1", "extra"));
		// The extra argument must end the process with code 1 and nothing printed.
		assertEquals("", Files.readString(Paths.get("target/scheduler.log")));
	}

	@Test
	void dedutorRefusesSeenContentAlsoAfterCloseAndReload(@TempDir Path dir) throws Exception {
		RAMMD5Dedutor dedu = new RAMMD5Dedutor(dir);
		assertTrue(dedu.add("第一条"));
		assertFalse(dedu.add("第一条"));
		dedu.close();
		// A new instance on the same folder must still refuse content added before close, and
		// getTotal counts the two distinct entries.
		RAMMD5Dedutor again = new RAMMD5Dedutor(dir);
		assertFalse(again.add("第一条"));
		assertTrue(again.add("第二条"));
		assertEquals(2, again.getTotal());
	}
}
