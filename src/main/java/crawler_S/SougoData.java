/*
 * Reads a text file of <DOC> … </DOC> records, parses each with Jsoup to take its DOCNO and URL,
 * and adds a Lucene 3.6 document holding docNO, url and the whole record as body to an index on
 * disk. main runs this once on a fixed input file.
 */
package crawler_S;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SougoData {
	/**
	 * Builds a Lucene index from the DOC records in the file and always returns an empty list.
	 */
	private static ArrayList<String> indexPages(String pagesPath)
			throws IOException {
		ArrayList<String> list = new ArrayList<String>();
		InputStreamReader read = new InputStreamReader(new FileInputStream(
				new File(pagesPath)));
		BufferedReader br = new BufferedReader(read);
		String lineTxt = "";
		// Counts lines read inside records; it is printed when indexing stops on an exception, to
		// show roughly how far the file was read.
		int i = 1;

		Directory dir = null;
		IndexWriter writer = null;
		try {
			dir = FSDirectory.open(new File("D:/crawler/page072Index"));
			StandardAnalyzer analyzer = new StandardAnalyzer(Version.LUCENE_36);
			IndexWriterConfig iwc = new IndexWriterConfig(Version.LUCENE_36,
					analyzer);
			// CREATE_OR_APPEND keeps an existing index, and addDocument never replaces entries, so
			// running this twice indexes each record twice.
			iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
			writer = new IndexWriter(dir, iwc);

			while ((lineTxt = br.readLine()) != null) {
				String html = "";
				if (lineTxt.equalsIgnoreCase("<DOC>")) {
					html = lineTxt;
					// Lines are joined with no separator until a line equal, ignoring case, to
					// </DOC>.
					while ((lineTxt = br.readLine()) != null) {
						i++;
						html += lineTxt;
						if (lineTxt.equalsIgnoreCase("</DOC>")) {
							html += lineTxt;
							break;
						}
					}
				}
				Document document = Jsoup.parse(html);
				// Lines outside a record, and records without DOCNO or URL, are skipped.
				if (document.getElementsByTag("DOCNO").isEmpty() || document.getElementsByTag("URL").isEmpty())
					continue;
				String docId = document.getElementsByTag("DOCNO").get(0).text();
				String url = document.getElementsByTag("URL").get(0).text();

				org.apache.lucene.document.Document doc = new org.apache.lucene.document.Document();
				// All three fields are stored, analyzed and given term vectors with positions and
				// offsets; body keeps the raw markup of the record.
				doc.add(new Field("docNO", docId, Field.Store.YES,
						Field.Index.ANALYZED,
						Field.TermVector.WITH_POSITIONS_OFFSETS));
				doc.add(new Field("url", url, Field.Store.YES,
						Field.Index.ANALYZED,
						Field.TermVector.WITH_POSITIONS_OFFSETS));
				doc.add(new Field("body", html, Field.Store.YES,
						Field.Index.ANALYZED,
						Field.TermVector.WITH_POSITIONS_OFFSETS));
				System.out.println(url);
				writer.addDocument(doc);

			}

		} catch (Exception e) {
			// Any exception ends the read loop, so later records are not indexed, though the
			// finally block still optimizes and closes the writer.
			System.out.println(i);
		} finally {
			try {
				// optimize merges the index segments before the writer is closed.
				writer.optimize();
				writer.close();
			} catch (CorruptIndexException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		br.close();
		return list;
	}

	public static void main(String[] args) {
		try {
			indexPages("D:/crawler/pages.072");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
