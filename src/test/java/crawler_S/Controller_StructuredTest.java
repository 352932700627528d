/*
 * Runs the structured crawler's steps against site webId 1, each test starting from a round-0
 * current row, fresh status rows and an empty work folder. Helpers read the current row, result
 * files and saved-page counts. The tests check that a full crawl keeps its counters and files in
 * step, and that re-collection stores records and a pattern. They also check that query links
 * follow the template, that repeated subpages and records are skipped across runs, and that query
 * selection leaves out terms already used.
 */
package crawler_S;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Crawls the demo site (webId 1 of stubs/demo-site.sql) on the stand-in site. */
class Controller_StructuredTest {
	/**
	 * The work folder that createNewfile("D:/crawler", "1") builds.
	 */
	static final String DIR = "D:/crawler/1/";
	/**
	 * Base of the document links fetched in the subpage test.
	 */
	static final String DOC = "http://tender.corpnet.example/jtzb/dzbx.nsf/vwPublic/";

	@BeforeEach
	void fresh() throws Exception {
		// The folder is cleared first, then the database is reset, and then createNewfile rebuilds
		// the folders and empty MD5 files that the tests read.
		table_identifyTest.clear(DIR);
		new ParamSetter().initialByWebId("1");
		new ParamSetter().createNewfile("D:/crawler", "1");
	}

	static int current(String column) {
		// Throws when webId 1 has no current row.
		return Integer.parseInt(DBUtil.select("current", new String[] { column }, 1)[0][0]);
	}

	static List<String> lines(String file) throws Exception {
		return Files.readAllLines(Paths.get(DIR + file), StandardCharsets.UTF_8);
	}

	static int files(String folder) {
		int n = 0;
		// Adds up the files in each round subfolder; listFiles gives null, and so a
		// NullPointerException, if the folder is missing.
		for (File round : new File(DIR + folder).listFiles(File::isDirectory))
			n += round.list().length;
		return n;
	}

	@Test
	void startCrawlingRunsRoundsUntilCheckStops() throws Exception {
		new Controller_Structured("1");
		Controller_Structured.startCrawling("1");
		int round = current("round");
		// The crawl must stop after two to four rounds; the same counts below are checked for each
		// round before the last.
		assertTrue(round >= 2 && round <= 4, "round " + round);
		for (int r = 0; r < round; r++) {
			assertEquals(3, lines("query/" + r + ".txt").size());
			assertEquals(3, new File(DIR + "html/" + r).list().length);
		}
		int subpages = files("subpage");
		assertTrue(subpages > 20);
		// Each saved subpage must have one line in subpageMD5.txt, one count in SampleData_sum and
		// one count in the info sLinkNum totals.
		assertEquals(subpages, lines("subpage/subpageMD5.txt").size());
		assertEquals(subpages, current("SampleData_sum"));
		int counted = 0;
		for (String[] s : DBUtil.select("status", new String[] { "sLinkNum" }, new String[] { "webId", "type" },
				new String[] { "1", "info" }))
			counted += Integer.parseInt(s[0]);
		assertEquals(subpages, counted);
	}

	@Test
	void reCollectQueryLinksStoresRecordsAndPatternThenCrawlsOn() throws Exception {
		// Written before the call, so round 0 uses these two terms and not nouns from the index
		// page.
		Files.write(Paths.get(DIR + "query/0.txt"), Arrays.asList("变压器", "项目"), StandardCharsets.UTF_8);
		new Controller_Structured("1").reCollectQueryLinks("1");
		List<String> data = lines("data.txt");
		assertTrue(data.contains("第一分公司变压器采购项目招标公告\t第一分公司\t2016-01-01\t336000"), data.toString());
		// No record appears twice, and dataMD5.txt has one line per record.
		assertEquals(new HashSet<String>(data).size(), data.size());
		assertEquals(data.size(), lines("dataMD5.txt").size());
		String[][] pattern = DBUtil.select("pattern", new String[] { "dataXPath" },
				new String[] { "webId", "headerXPath" }, new String[] { "1", "/subpage" });
		// The learned subpage pattern must be the second table under body.
		assertArrayEquals(new String[][] { { "/html/body/table[2]" } }, pattern);
		assertTrue(current("round") >= 2);
	}

	@Test
	void getQueryLinksFillsTheTemplateWithEachTerm() throws Exception {
		ArrayList<String> links = new QueryLink("1").GetQueryLinks("1");
		// With no query/0.txt in round 0, the terms come from the index page: three here, one link
		// each.
		assertEquals(3, lines("query/0.txt").size());
		assertEquals(3, links.size());
		for (String link : links)
			assertTrue(link.matches("http://tender\\.corpnet\\.example/jtzb/dzbx\\.nsf/search\\?Count=20&SearchKey=%[0-9A-F%]+&Start=1"), link);
		// A new QueryLink rereads the file, so one term gives one link.
		Files.write(Paths.get(DIR + "query/0.txt"), Arrays.asList("变压器"), StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("http://tender.corpnet.example/jtzb/dzbx.nsf/search?Count=20&SearchKey=%E5%8F%98%E5%8E%8B%E5%99%A8&Start=1"),
				new QueryLink("1").GetQueryLinks("1"));
	}

	@Test
	void seenSubpagesAndRecordsAreNotKeptOrCountedAgain() throws Exception {
		String a = DOC + "32ebbcd34dfca4b0482580ce002a3ab2?OpenDocument";
		String b = DOC + "fd637595741a5ab31942cab5c14d55ba?OpenDocument";
		QueryLink first = new QueryLink("1");
		// The second a has a known MD5 and is skipped without counting, and the missing document
		// fails, so the status is sLinkNum 1, fLinkNum 1.
		first.downloadLinks(1, new ArrayList<String>(Arrays.asList(a, a, DOC + "missing?OpenDocument")), 1);
		assertEquals(1, first.getAllDataMD5().size());
		assertArrayEquals(new String[][] { { "1", "1" } }, DBUtil.select("status", new String[] { "sLinkNum", "fLinkNum" },
				new String[] { "webId", "round", "type" }, new String[] { "1", "0", "info" }));
		// The md5<TAB>link lines are read back by downloadLinks by their first field, so the
		// second run saves only b.
		DataProcess.updateMD5(first.getAllDataMD5(), DIR + "subpage/subpageMD5.txt");
		QueryLink second = new QueryLink("1");
		second.downloadLinks(1, new ArrayList<String>(Arrays.asList(a, b)), 1);
		assertEquals(new ArrayList<String>(Arrays.asList(b)), new ArrayList<String>(second.getAllDataMD5().values()));
		assertEquals(2, new File(DIR + "subpage/0").list().length);
		// Both runs add their one saved page: 1 + 1.
		assertEquals(2, current("SampleData_sum"));

		DataProcess dp = new DataProcess("1");
		// The repeated "x\t1" is dropped within this call and "y\t2" in the next one through
		// dataMD5.txt, leaving x, y, z once each.
		dp.Data_process(new ArrayList<String>(Arrays.asList("x\t1", "y\t2", "x\t1")), DIR + "dataMD5.txt");
		dp.Data_process(new ArrayList<String>(Arrays.asList("y\t2", "z\t3")), DIR + "dataMD5.txt");
		assertEquals(Arrays.asList("x\t1", "y\t2", "z\t3"), lines("data.txt"));
	}

	@Test
	void selectQueriesLeavesOutTermsAlreadyUsed() throws Exception {
		new File(DIR + "html/0").mkdirs();
		Files.write(Paths.get(DIR + "html/0/1.html"),
				"<html><body>变压器 变压器 变压器 电缆 电缆 空调</body></html>".getBytes(StandardCharsets.UTF_8));
		Files.write(Paths.get(DIR + "query/0.txt"), Arrays.asList("变压器"), StandardCharsets.UTF_8);
		new Queries("1");
		// Counts are 变压器 3, 电缆 2, 空调 1; 变压器 is in query/0.txt and is left out, so C 5 still yields
		// only two terms, written to query/1.txt because the round is 0.
		assertEquals(2, Queries.selectQueries(5));
		assertEquals(Arrays.asList("电缆", "空调"), lines("query/1.txt"));
	}
}
