/*
 * Tests SearchInterface1 by what its public results show. main must write the search URL and its
 * key parameter to result0.txt without leaving more than two extra client threads. similar must
 * give 1.0 for a page with itself and differ by argument order. getLinks must resolve a relative
 * next-page link into checkingHtml. An input on a page without nouns must pass without an
 * exception, and isChinese must accept CJK and full-width characters.
 */
package crawler_S;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.gargoylesoftware.htmlunit.MockWebConnection;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

/** Runs against the stand-in site (stubs/OaSite.java) on port 80. */
class SearchInterface1Test {
	/**
	 * The tests append SearchKey, Count and Start to this prefix.
	 */
	static final String SEARCH = "http://tender.corpnet.example/jtzb/dzbx.nsf/search?";

	@Test
	void mainFindsTheSearchFormOfTheView() throws Exception {
		new File("D:/crawler/CCGPInterface").mkdirs();
		// Removed first so the checks read only this run's output.
		Files.deleteIfExists(Paths.get("D:/crawler/CCGPInterface/result0.txt"));
		long threads = table_identifyTest.jsThreads();
		SearchInterface1.main(new String[0]);
		// only the clients of the crawled rounds stay open, not those of the trial searches
		assertTrue(table_identifyTest.jsThreads() - threads <= 2);
		String result = new String(Files.readAllBytes(Paths.get("D:/crawler/CCGPInterface/result0.txt")), "UTF-8");
		assertTrue(result.contains("\t" + SEARCH + "SearchKey="), result);
		// The line ends in CRLF, with the key parameter's name after a tab.
		assertTrue(result.contains("\tSearchKey\r\n"), result);
	}

	@Test
	void similarSharesOverTheSecondPage() throws Exception {
		try (WebClient client = new WebClient()) {
			HtmlPage one = client.getPage(SEARCH + "SearchKey=%E5%8F%98%E5%8E%8B%E5%99%A8&Count=20&Start=1");
			// The two pages differ only in SearchKey.
			HtmlPage many = client.getPage(SEARCH + "SearchKey=%E9%A1%B9%E7%9B%AE&Count=20&Start=1");
			assertEquals(1.0, SearchInterface1.similar(one, one));
			assertTrue(SearchInterface1.similar(one, many) < 0.9);
			// The measure is not symmetric: comparing many against one scores higher than one
			// against many.
			assertTrue(SearchInterface1.similar(many, one) > SearchInterface1.similar(one, many));
		}
	}

	@Test
	void relativeLinksAreResolvedAgainstTheirPage() throws Exception {
		try (WebClient client = new WebClient()) {
			HtmlPage many = client.getPage(SEARCH + "SearchKey=%E9%A1%B9%E7%9B%AE&Count=20&Start=1");
			SearchInterface1.getLinks(new ArrayList<HtmlPage>(List.of(many)));
			// Start=21 is the next page after Start=1 with Count=20, as an absolute URL.
			assertTrue(SearchInterface1.checkingHtml.contains(SEARCH + "SearchKey=%E9%A1%B9%E7%9B%AE&Count=20&Start=21"),
					SearchInterface1.checkingHtml.toString());
		}
	}

	@Test
	void anInputOnAPageWithoutNounsIsSkipped() throws Exception {
		Method check = SearchInterface1.class.getDeclaredMethod("checkInterface1", ArrayList.class, int.class);
		// checkInterface1 is private, so it is reached through reflection; a failure inside
		// surfaces as an InvocationTargetException and fails the test.
		check.setAccessible(true);
		MockWebConnection site = new MockWebConnection();
		// Every URL gets this page: a single text input and no other text.
		site.setDefaultResponse("<html><body><input type='text' name='go'></body></html>");
		new File("D:/crawler/CCGPInterface").mkdirs();
		try (WebClient client = new WebClient()) {
			client.setWebConnection(site);
			HtmlPage page = client.getPage("http://tender.corpnet.example/go");
			check.invoke(null, new ArrayList<HtmlPage>(List.of(page)), 0);
		}
	}

	@Test
	void isChineseTakesAnyCjkCharacterOrFullWidthForm() {
		assertTrue(SearchInterface1.isChinese("a招标"));
		assertTrue(SearchInterface1.isChinese("，"));
		assertFalse(SearchInterface1.isChinese("%E6%8B%9B"));
		// Percent-encoded ASCII and the empty string both give false.
		assertFalse(SearchInterface1.isChinese(""));
	}
}
