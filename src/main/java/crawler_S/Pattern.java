package crawler_S;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/** Learns how records are cut from a site's subpages. */
public class Pattern {

	/**
	 * Stores as the site's subpage pattern the position path of the table that holds rows of two or
	 * more cells in the most pages (pages: file names in htmlPath, null for all).
	 */
	public void buildPatterns(int webId, String htmlPath, ArrayList<String> pages) {
		// Names are sorted so that ties between paths go to the one met first in name order.
		String[] names = pages == null ? new File(htmlPath).list() : pages.toArray(new String[0]);
		if (names != null)
			Arrays.sort(names);
		Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		if (names != null)
			for (String name : names) {
				try {
					ArrayList<String> paths = new ArrayList<String>();
					// Only a table's first row with two or more td/th cells of its own counts.
					// closest skips rows of nested tables. Each path counts once per page.
					for (Element table : Jsoup.parse(new File(htmlPath, name), "UTF-8").select("table"))
						for (Element row : table.select("tr"))
							if (row.closest("table") == table
									&& row.children().stream().filter(c -> c.tagName().matches("td|th")).count() >= 2) {
								String path = path(table);
								if (!paths.contains(path))
									paths.add(path);
								break;
							}
					for (String p : paths)
						count.merge(p, 1, Integer::sum);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		String best = null;
		// Strict > keeps the earliest path on ties.
		for (Map.Entry<String, Integer> e : count.entrySet())
			if (best == null || e.getValue() > count.get(best))
				best = e.getKey();
		System.out.println("buildPatterns: " + best);
		if (best == null)
			return;
		// Replaces the site's earlier subpage pattern rather than adding a second one.
		String[] con = { "webId", "type", "headerXPath" };
		String[] conV = { webId + "", "formula", "/subpage" };
		DBUtil.delete("pattern", con, conV);
		String[] p = { "webId", "type", "headerXPath", "dataXPath" };
		String[] v = { webId + "", "formula", "/subpage", best };
		DBUtil.insert("pattern", p, v);
	}

	/** Position path of an element, such as /html/body/table[2]. */
	static String path(Element e) {
		String path = "";
		// Climbs until the node without a parent. An index, from 1, is added only when siblings
		// share the tag: the second of two tables gives table[2].
		for (Element n = e; n.parent() != null; n = n.parent()) {
			int same = 0;
			int index = 0;
			for (Element s : n.parent().children())
				if (s.tagName().equals(n.tagName())) {
					same++;
					if (s == n)
						index = same;
				}
			path = "/" + n.tagName() + (same > 1 ? "[" + index + "]" : "") + path;
		}
		return path;
	}
}
