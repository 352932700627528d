package crawler_S;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Jdk14Logger;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

/** Builds a round's query links from the site's URL template and downloads pages of a round. */
public class QueryLink {
	/**
	 * Static, so type-0 links are shared by every QueryLink and kept until the next type-0 call
	 * clears them.
	 */
	private static ArrayList<String> subpageLinks = new ArrayList<String>();
	private HashMap<String, String> allDataMD5 = new HashMap<String, String>();
	String webId;
	String round;
	String[] site;
	String dir;

	public QueryLink(String webId) {
		this.webId = webId;
		String[] param = { "workFile", "indexUrl", "prifix", "paramQuery", "paramPage", "startPageNum",
				"paramList", "paramValueList", "linkXpath" };
		// Columns by index: 0 workFile, 1 indexUrl, 2 prifix, 3 paramQuery, 4 paramPage, 5
		// startPageNum, 6 paramList, 7 paramValueList, 8 linkXpath.
		site = DBUtil.select("website", param, Integer.parseInt(webId))[0];
		dir = site[0] + "/" + webId + "/";
		String[] rparam = { "round" };
		round = DBUtil.select("current", rparam, Integer.parseInt(webId))[0][0];
	}

	/**
	 * One link per term of query/<round>.txt; in round 0 the terms are first taken from the most
	 * frequent nouns of the index page when that file is missing.
	 */
	public ArrayList<String> GetQueryLinks(String webId) {
		ArrayList<String> links = new ArrayList<String>();
		File queryFile = new File(dir + "query/" + round + ".txt");
		try {
			// Only round 0 seeds terms. In a later round, a missing query file makes readAllLines
			// throw; this is printed and gives an empty list.
			if (round.equals("0") && !queryFile.exists()) {
				String[] cparam = { "C" };
				int C = Integer.parseInt(DBUtil.select("queryParam", cparam, Integer.parseInt(webId))[0][0]);
				WebClient client = newClient();
				Page index = client.getPage(site[1]);
				// A non-HTML index page is read as its raw body.
				String text = index instanceof HtmlPage ? ((HtmlPage) index).asText()
						: index.getWebResponse().getContentAsString();
				client.close();
				List<String> terms = Queries.mostFrequentNouns(Arrays.asList(text), new HashSet<String>(), C);
				Files.write(queryFile.toPath(), terms, StandardCharsets.UTF_8);
			}
			String[] names = site[6].split(",");
			// Limit -1 keeps trailing empty values, so an empty last value still has a slot.
			// paramValueList needs at least as many entries as paramList.
			String[] values = site[7].split(",", -1);
			String fixed = "";
			// Names a,b with values 1,2 give "a=1&b=2&". Empty names are skipped.
			for (int i = 0; i < names.length; i++)
				if (!names[i].isEmpty())
					fixed += names[i] + "=" + values[i] + "&";
			for (String term : Files.readAllLines(queryFile.toPath(), StandardCharsets.UTF_8))
				if (!term.trim().isEmpty())
					links.add(site[2] + fixed + site[3] + "=" + URLEncoder.encode(term.trim(), "UTF-8") + "&"
							+ site[4] + "=" + site[5]);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return links;
	}

	/** The current round's query links again. */
	public ArrayList<String> reRequest() {
		return GetQueryLinks(webId);
	}

	/**
	 * Type 0 saves result pages and collects their subpage links; type 1 saves the subpages whose
	 * text MD5 is new. Both record fetched and failed counts in the round's status row.
	 */
	public void downloadLinks(int webId, ArrayList<String> links, int type) {
		WebClient client = newClient();
		Set<String> known = new HashSet<String>();
		if (type == 0)
			subpageLinks.clear();
		else
			try {
				// Only the text before the first tab is the hash, matching the md5<TAB>link lines
				// that updateMD5 writes.
				for (String line : Files.readAllLines(Paths.get(dir + "subpage/subpageMD5.txt"), StandardCharsets.UTF_8))
					known.add(line.split("\t")[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		int success = 0;
		int failed = 0;
		for (String link : links) {
			try {
				Page page = client.getPage(link);
				// newClient makes failing statuses return instead of throw, so they are counted
				// here.
				if (page.getWebResponse().getStatusCode() >= 400) {
					failed++;
					continue;
				}
				String content = page.getWebResponse().getContentAsString();
				if (type == 0) {
					// Every result page is saved. Its subpage links are added only once across the
					// whole list.
					savePage(dir + "html/" + round, content);
					success++;
					if (page instanceof HtmlPage)
						for (String u : linksOf((HtmlPage) page, site[8]))
							if (!subpageLinks.contains(u))
								subpageLinks.add(u);
				} else {
					// HTML subpages are hashed by visible text and other pages by raw body, so a
					// change in markup alone does not make a page new.
					String md5 = DigestUtils.md5Hex(page instanceof HtmlPage ? ((HtmlPage) page).asText() : content);
					// Checking the map too means a link repeated in one list is saved once. The
					// map is not written to the file here.
					if (!known.contains(md5) && !allDataMD5.containsKey(md5)) {
						savePage(dir + "subpage/" + round, content);
						allDataMD5.put(md5, link);
						success++;
					}
				}
			} catch (Exception e) {
				// Any exception, network or parse, counts as failed.
				failed++;
			}
		}
		client.close();
		System.out.println("downloadLinks type " + type + ": " + success + " saved, " + failed + " failed");
		// Uses the constructor's webId, while SampleData_sum uses the int argument; both must name
		// the same site for the counts to agree.
		setStatus(this.webId, round, type == 0 ? "query" : "info", success + "", failed + "");
		if (type == 1) {
			String[] sp = { "SampleData_sum" };
			// Adds this call's saves to the running total.
			int sum = Integer.parseInt(DBUtil.select("current", sp, webId)[0][0]);
			String[] sv = { (sum + success) + "" };
			DBUtil.update("current", sp, sv, webId);
		}
	}

	public static ArrayList<String> getSubpageLinks() {
		return subpageLinks;
	}

	public HashMap<String, String> getAllDataMD5() {
		return allDataMD5;
	}

	/** The absolute links of the nodes that linkXpath selects in a page. */
	public static ArrayList<String> linksOf(HtmlPage page, String linkXpath) throws IOException {
		ArrayList<String> links = new ArrayList<String>();
		for (Object node : page.getByXPath(linkXpath))
			links.add(page.getFullyQualifiedUrl(((DomElement) node).getAttribute("href")).toString());
		return links;
	}

	/** A WebClient without JavaScript and CSS that logs nothing and keeps going on bad pages. */
	public static WebClient newClient() {
		WebClient client = new WebClient();
		client.getOptions().setJavaScriptEnabled(false);
		client.getOptions().setCssEnabled(false);
		client.getOptions().setThrowExceptionOnScriptError(false);
		client.getOptions().setThrowExceptionOnFailingStatusCode(false);
		// Silences HtmlUnit's logging. The cast needs commons-logging to be backed by
		// java.util.logging.
		Jdk14Logger loggerLog = (Jdk14Logger) LogFactory.getLog("com.gargoylesoftware.htmlunit");
		loggerLog.getLogger().setLevel(Level.OFF);
		return client;
	}

	/** Saves a page as <n>.html in folder, n following the pages already there. */
	public static void savePage(String folder, String content) throws IOException {
		File f = new File(folder);
		f.mkdirs();
		// mkdirs runs first, so list is not null. The number counts every entry in the folder:
		// with 3 there, the next is 4.html.
		Files.write(Paths.get(folder, (f.list().length + 1) + ".html"), content.getBytes(StandardCharsets.UTF_8));
	}

	/** Replaces the status row of a round and type. */
	public static void setStatus(String webId, String round, String type, String sLinkNum, String fLinkNum) {
		// Delete then insert keeps one row per webId, round and type.
		String[] con = { "webId", "round", "type" };
		String[] conV = { webId, round, type };
		DBUtil.delete("status", con, conV);
		String[] p = { "webId", "round", "type", "sLinkNum", "fLinkNum" };
		String[] v = { webId, round, type, sLinkNum, fLinkNum };
		DBUtil.insert("status", p, v);
	}
}
