/*
 * Runs as one of two worker types that share a static link queue, a RAMMD5Dedutor and the current
 * row in the database. Type 1 loops while M1status is "active". Each round it fetches the query
 * links, saves the result pages, queues their subpage links, and counts cut records new to the
 * dedutor into the round's info status and SampleData_sum. It then picks the next queries and
 * either moves the round on or sets M1status to "stop". Type 2 takes links from the queue until
 * M1status is no longer active and the queue is empty, and saves each page whose record is new.
 */
package opt;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import crawler_S.DBUtil;
import crawler_S.Queries;
import crawler_S.QueryLink;
import crawler_S.deal_split_table;

/**
 * One worker of the Scheduler's crawl. Type 1 crawls the rounds' result pages and queues their
 * subpage links; type 2 saves the queued subpages whose record is new.
 */
public class Selenium_opt implements Runnable {
	/**
	 * Static, so it is shared by every worker in the JVM: type 1 adds to it and type 2 takes from
	 * it.
	 */
	private static LinkedBlockingQueue<String> subpageLinks = new LinkedBlockingQueue<String>();
	private int webId;
	private RAMMD5Dedutor dedu;
	private int type;
	/**
	 * Each row is {dataXPath, headerXPath}; type 1 leaves out rows whose headerXPath is
	 * "/subpage".
	 */
	private String[][] patterns;
	private String dir;
	private String linkXpath;

	public Selenium_opt(int webId, String[] con, String[] conV, RAMMD5Dedutor dedu, int type) {
		this.webId = webId;
		this.dedu = dedu;
		this.type = type;
		String[] param = { "dataXPath", "headerXPath" };
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (String[] p : DBUtil.select("pattern", param, con, conV))
			if (type != 1 || !"/subpage".equals(p[1]))
				rows.add(p);
		patterns = rows.toArray(new String[0][]);
		String[] sitePara = { "workFile", "linkXpath" };
		// Takes row [0], so the website row for webId must exist.
		String[] site = DBUtil.select("website", sitePara, webId)[0];
		dir = site[0] + "/" + webId + "/";
		linkXpath = site[1];
	}

	/**
	 * Read from the database on every call, so changes made by other workers show up at the next
	 * check.
	 */
	private String current(String column) {
		String[] param = { column };
		return DBUtil.select("current", param, webId)[0][0];
	}

	public void run() {
		WebClient client = QueryLink.newClient();
		try {
			if (type == 1)
				crawlRounds(client);
			else
				crawlSubpages(client);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached even after a failure, because run catches the exception first.
		client.close();
		System.out.println("worker " + type + " done, " + dedu.getTotal() + " kept");
	}

	private void crawlRounds(WebClient client) throws Exception {
		String id = webId + "";
		while (current("M1status").equals("active")) {
			int round = Integer.parseInt(current("round"));
			int count = 0;
			// A new QueryLink each round picks up the round just stored; in round 0 it may build
			// query/0.txt from the index page.
			for (String link : new QueryLink(id).GetQueryLinks(id)) {
				try {
					// A page that is not HTML fails the cast; the per-link catch skips it.
					HtmlPage page = client.getPage(link);
					String content = page.getWebResponse().getContentAsString();
					QueryLink.savePage(dir + "html/" + round, content);
					// Links are queued before the records are cut, so type 2 workers can start on
					// them at once.
					subpageLinks.addAll(QueryLink.linksOf(page, linkXpath));
					for (String record : deal_split_table.cut(Jsoup.parse(content), patterns))
						if (dedu.add(record))
							count++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String[] cond = { "webId", "round", "type" };
			String[] condV = { id, round + "", "info" };
			String[] num = { "sLinkNum", "fLinkNum" };
			// Needs the round's info status row, which is written at round 0 set-up or before the
			// round moves on; sLinkNum 5 plus 3 new records stores 8.
			String[] status = DBUtil.select("status", num, cond, condV)[0];
			QueryLink.setStatus(id, round + "", "info", (Integer.parseInt(status[0]) + count) + "", status[1]);
			String[] sp = { "SampleData_sum" };
			String[] sv = { (Integer.parseInt(current("SampleData_sum")) + count) + "" };
			DBUtil.update("current", sp, sv, webId);
			System.out.println("round " + round + ": " + count + " new records");

			// Sets the static webId, workFile and round that selectQueries reads, so it must come
			// first.
			new Queries(id);
			String[] qp = { "C", "N" };
			String[] q = DBUtil.select("queryParam", qp, webId)[0];
			int C = Integer.parseInt(q[0]);
			int chosen = Queries.selectQueries(C);
			// With N 10 and C 3, N/C is 3: after round 2 the crawl moves to round 3, and after
			// round 3 it stops. C 0 picks nothing, so chosen==0 stops it before any division.
			if (chosen == 0 || round + 1 > Integer.parseInt(q[1]) / C) {
				String[] mp = { "M1status" };
				String[] mv = { "stop" };
				DBUtil.update("current", mp, mv, webId);
			} else {
				// The next round's status rows are made before the round moves on, so the select
				// above finds them.
				QueryLink.setStatus(id, (round + 1) + "", "info", "0", "0");
				QueryLink.setStatus(id, (round + 1) + "", "query", "0", "0");
				String[] rp = { "round" };
				String[] rv = { (round + 1) + "" };
				DBUtil.update("current", rp, rv, webId);
			}
		}
	}

	private void crawlSubpages(WebClient client) throws Exception {
		while (current("M1status").equals("active") || !subpageLinks.isEmpty()) {
			// The one-second poll lets an empty queue go back to the status check instead of
			// blocking forever.
			String link = subpageLinks.poll(1, TimeUnit.SECONDS);
			if (link == null)
				continue;
			try {
				HtmlPage page = client.getPage(link);
				String content = page.getWebResponse().getContentAsString();
				// Without patterns the whole page text is the key. Otherwise the key is the cut
				// records; all pages that yield none share the empty key, so only the first of
				// them is saved.
				String record = patterns.length == 0 ? page.asText()
						: String.join("\n", deal_split_table.cut(Jsoup.parse(content), patterns));
				if (dedu.add(record))
					QueryLink.savePage(dir + "subpage/" + current("round"), content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
