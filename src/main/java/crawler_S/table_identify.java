/*
 * Fetches pages through a logged-in HtmlUnit client from SearchInterface1.loginOA and saves each
 * data table of a page as a separate XML file. The files go to workFile/webId/table/<folder named
 * from the link>/n.html. is_table_for_display_rate rejects layout tables: those that are blank,
 * mostly non-text cell content, or have text already seen. Tables nested in a saved table are
 * marked so they are not saved again. The static workFile and table_content are shared across all
 * calls, so duplicate text is detected across pages. getTables sums getTable's results and logs
 * the total to logging.txt.
 */
package crawler_S;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.DomNodeList;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableCell;
import com.gargoylesoftware.htmlunit.html.HtmlTableRow;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Jdk14Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.XMLWriter;

public class table_identify {
	/**
	 * Default folder until the constructor replaces it with the website row's workFile.
	 */
	private static String workFile = "D:/crawler/";
	private static String webId = "";

	table_identify(String webId) {
		table_identify.webId = webId;
		String[] filePara = { "workFile" };
		workFile = DBUtil.select("website", filePara, Integer.parseInt(webId))[0][0];
	}

	static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Opens the site log in append mode, calls getTable once per link and logs how many links
	 * produced a new table folder.
	 */
	public static void getTables(String webId, ArrayList<String> inforLinks) {
		int linkNum = 0;
		FileWriter fw = null ;
		try {
			fw = new FileWriter(workFile+"/"+webId+"/logging.txt",true);
			fw.append("\t"+df.format(new Date()) + " getTables begin"+"\t\n");

		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String link : inforLinks) {
			int num = getTable(webId, link);
			linkNum += num;
		}
		try {
			// fw is null when the log could not be opened; the tables are written all the same.
			if (fw != null) {
				fw.append("\t\ttrue newLinksNum:"+linkNum +"\t\n\t"+df.format(new Date()) + " getTable end"+"\t\n");
				fw.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("## true newLinksNum:"+linkNum);

	}

	public static void getTables() {
	}

	/**
	 * Returns 1 when a page's tables were written, 0 when its folder already existed or the page
	 * could not be fetched, so getTables counts newly handled links.
	 */
	public static int getTable(String webId, String inforLink) {
		WebClient client = null;
		HtmlPage page = null;
		try {
			// Each link gets a fresh login. An IOException while fetching leaves page null, so the
			// link counts as 0.
			client = SearchInterface1.loginOA("demo_user", "PASSWORD", "http://hq.example/names.nsf?Login");
			page = client.getPage(inforLink);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String fileName = workFile + "/" + webId + "/table/"
				+ inforLink.replace("/", "_").replace(":", "_").replace("?", "$");
		File f = new File(fileName);
		// An existing folder means this link was handled before, so nothing is written again.
		if (page != null && !f.exists()) {
			f.mkdirs();
			DomNodeList<DomElement> table = page.getElementsByTagName("table");
			// Flags follow the page-order list of tables; a table flagged here is skipped when the
			// loop reaches it.
			boolean[] is_contain = new boolean[table.size()];
			for (int i = 0; i < is_contain.length; i++) {
				is_contain[i] = false;
			}
			int index_output = 0;
			for (int i = 0; i < table.size(); i++) {
				DomElement t = table.get(i);
				if (!is_contain[i]) {
					if (!is_table_for_display_rate((HtmlTable) t)) {
						// mark nested tables so they are not written out again
						DomNodeList<HtmlElement> tables = t.getElementsByTagName("table");
						// Only tables nested in a table that is kept get flagged; tables inside a
						// rejected table are still judged on their own.
						if (tables.size() > 0) {
							for (HtmlElement a : tables) {
								if (table.contains(a))
									is_contain[table.indexOf(a)] = true;
							}
						}
						Document document;
						try {
							document = DocumentHelper.parseText(t.asXml());
							XMLWriter writer;
							try {
								// Files are numbered 1, 2, … only for tables that dom4j could
								// parse, so a table that is not well-formed XML takes no number.
								writer = new XMLWriter(
										new FileWriter(fileName + "/" + ++index_output + ".html"));
								writer.write(document);
								writer.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} catch (DocumentException e) {
							e.printStackTrace();
						}
					}
				}
			}
			client.close();
			return 1;
		} else {
			client.close();
			return 0;
		}
	}

	/**
	 * Returns true as soon as any cell holds a child other than text, b, font, table or a,
	 * printing each child's name as it goes.
	 */
	private static boolean is_table_for_display(HtmlTable table) {
		boolean is_table_for_display = false;
		for (Iterator<HtmlTableRow> iterator = table.getRows().iterator(); iterator.hasNext();) {
			HtmlTableRow row = iterator.next();
			Iterator<HtmlTableCell> iterator1 = row.getCells().iterator();
			while (iterator1.hasNext()) {
				HtmlTableCell cell = iterator1.next();
				if (cell.getChildNodes().size() > 0) {
					DomNode a;
					for (Iterator<DomNode> iterator2 = cell.getChildNodes().iterator(); iterator2
							.hasNext(); System.out.println("node name:" + a.getNodeName())) {
						a = iterator2.next();
						if (!a.asXml().equalsIgnoreCase(null)) {
							if (a.getNodeName().equalsIgnoreCase("#text")
									|| a.getNodeName().equalsIgnoreCase("b")
									|| a.getNodeName().equalsIgnoreCase("font")
									|| a.getNodeName().equalsIgnoreCase("table")
									|| a.getNodeName().equalsIgnoreCase("a"))
								;
							else
								is_table_for_display = true;
						}
					}

				}
			}
		}

		System.out.println("result:" + is_table_for_display);
		return is_table_for_display;
	}

	/**
	 * Holds the text of every table judged so far, across all pages, for the duplicate test below.
	 */
	static ArrayList<String> table_content = new ArrayList<String>();

	/**
	 * Returns true to reject a table. It counts the child nodes of all cells and the ones that are
	 * not text, table, b, font or a. For example, 6 of 10 such nodes gives 0.6 and rejects the
	 * table, while 5 of 10 gives 0.5 and keeps it. Blank text or text seen before also rejects.
	 */
	private static boolean is_table_for_display_rate(HtmlTable table) {
		int total_node = 0;
		int display_node = 0;
		boolean is_table_for_display = false;
		for (Iterator<HtmlTableRow> iterator = table.getRows().iterator(); iterator.hasNext();) {
			HtmlTableRow row = iterator.next();
			Iterator<HtmlTableCell> iterator1 = row.getCells().iterator();
			while (iterator1.hasNext()) {
				HtmlTableCell cell = iterator1.next();
				if (cell.getChildNodes().size() > 0) {
					for (Iterator<DomNode> iterator2 = cell.getChildNodes().iterator(); iterator2.hasNext();) {
						DomNode a = iterator2.next();
						if (!a.asXml().equalsIgnoreCase(null)) {
							total_node++;
							if (!a.getNodeName().equalsIgnoreCase("#text")
									&& !a.getNodeName().equalsIgnoreCase("table")
									&& !a.getNodeName().equalsIgnoreCase("b")
									&& !a.getNodeName().equalsIgnoreCase("font")
									&& !a.getNodeName().equalsIgnoreCase("a"))
								display_node++;
						}
					}

				}
				// This test only runs inside the cell loop, so a table without cells never hits it
				// and is kept unless its text was seen before.
				if (table.asText().replaceAll(" ", "").equals(""))
					is_table_for_display = true;
			}
		}
		// The share of non-text nodes is judged over the whole table.
		double rate = 0;
		if (total_node != 0)
			rate = (double) display_node / total_node;
		if (is_table_for_display == false && rate > 0.5)
			is_table_for_display = true;

		// a table whose text was already seen counts as duplicate
		if (!table_content.contains(table.asText())) {
			// Text is recorded on every first sight, so judging the same table twice rejects it
			// the second time.
			table_content.add(table.asText());
		} else {
			is_table_for_display = true;
		}
		return is_table_for_display;
	}

	/**
	 * Runs the same selection as getTable on one fixed page and writes the kept tables as t1.html,
	 * t2.html, … in a fixed folder.
	 */
	public static void main(String[] args) throws DocumentException {
		WebClient client = null;
		try {
			client = SearchInterface1.loginOA("demo_user", "PASSWORD",
					"http://office.example/names.nsf?Login");
		} catch (FailingHttpStatusCodeException e1) {
			e1.printStackTrace();
		}
		// Silences HtmlUnit's own logging; the cast needs commons-logging to be using its JDK 1.4
		// adapter.
		Jdk14Logger logger = (Jdk14Logger) LogFactory.getLog("com.gargoylesoftware.htmlunit");
		logger.getLogger().setLevel(Level.OFF);
		String url = "http://hq.example/jtzb/dzbx.nsf/myview?openform&view=vwPublicedBylx&count=20&Collapse=1&Seq=1&Start=";
		HtmlPage page = null;
		try {
			for (int i = 0; i < 10; i += 20) {
				url += i;
			}
			page = client.getPage(
					"http://hq.example/jtzb/dzbx.nsf/3c33479f138922674825788e003be426/32ebbcd34dfca4b0482580ce002a3ab2?OpenDocument&view=undefined&start=undefined&count=undefined");
		} catch (IOException e) {
			e.printStackTrace();
		}
		DomNodeList<DomElement> table = page.getElementsByTagName("table");
		boolean[] is_contain = new boolean[table.size()];
		for (int i = 0; i < is_contain.length; i++) {
			is_contain[i] = false;
		}
		int index_output = 0;
		for (int i = 0; i < table.size(); i++) {
			DomElement t = table.get(i);
			if (!is_contain[i])
				if (!is_table_for_display_rate((HtmlTable) t)) {
					DomNodeList<HtmlElement> tables = t.getElementsByTagName("table");
					if (tables.size() > 0)
						for (Iterator<HtmlElement> iterator1 = tables.iterator(); iterator1.hasNext();) {
							HtmlElement a = iterator1.next();
							if (table.contains(a))
								is_contain[table.indexOf(a)] = true;
						}

					// Unlike getTable, a table that is not well-formed XML throws
					// DocumentException out of main.
					Document document = DocumentHelper.parseText(t.asXml());
					XMLWriter writer;
					try {
						writer = new XMLWriter(new FileWriter("D:/crawler/table/t" + ++index_output + ".html"));
						writer.write(document);
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		}
	}
}
