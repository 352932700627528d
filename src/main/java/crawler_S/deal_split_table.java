package crawler_S;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/** Cuts table records out of saved pages by the site's patterns. */
public class deal_split_table {

	/**
	 * For each saved page in htmlPath and each dataXPath of the matching pattern rows, every
	 * selected node that has cells gives one record: its cells' texts joined by a tab.
	 */
	public static ArrayList<String> getAllTable(String webId, String htmlPath, String[] con, String[] conV) {
		String[] param = { "dataXPath" };
		String[][] patterns = DBUtil.select("pattern", param, con, conV);
		ArrayList<String> records = new ArrayList<String>();
		// A missing folder gives no records.
		File[] pages = new File(htmlPath).listFiles();
		if (pages == null)
			return records;
		// Sorted by path so records come in a fixed page order.
		Arrays.sort(pages);
		for (File page : pages) {
			try {
				records.addAll(cut(Jsoup.parse(page, "UTF-8"), patterns));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return records;
	}

	/** The records that the patterns' dataXPaths cut from one page. */
	public static ArrayList<String> cut(Document doc, String[][] patterns) {
		ArrayList<String> records = new ArrayList<String>();
		for (String[] pattern : patterns)
			for (Element node : doc.selectXpath(pattern[0])) {
				ArrayList<String> cells = new ArrayList<String>();
				// Takes td cells of any depth under the node but no th cells, so a header row of
				// only th gives no record.
				for (Element cell : node.select("td"))
					cells.add(cell.text());
				if (!cells.isEmpty())
					records.add(String.join("\t", cells));
			}
		return records;
	}
}
