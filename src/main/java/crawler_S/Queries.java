package crawler_S;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ansj.domain.Term;
import org.ansj.splitWord.analysis.ToAnalysis;
import org.jsoup.Jsoup;

/** Chooses the next round's query terms from the pages saved in the current round. */
public class Queries {
	/**
	 * These are static, so each new Queries overwrites them for every caller. selectQueries uses
	 * whatever the last constructor set.
	 */
	static String webId = "";
	static String workFile = "";
	static int round = 0;

	public Queries(String webId) {
		Queries.webId = webId;
		String[] filePara = { "workFile" };
		workFile = DBUtil.select("website", filePara, Integer.parseInt(webId))[0][0];
		String[] param = { "round" };
		round = Integer.parseInt(DBUtil.select("current", param, Integer.parseInt(webId))[0][0]);
	}

	/**
	 * Writes the C most frequent nouns of this round's result pages and subpages, less every term
	 * already queried, to query/<round+1>.txt and returns how many were chosen.
	 */
	public static int selectQueries(int C) {
		String dir = workFile + "/" + webId + "/";
		ArrayList<String> texts = new ArrayList<String>();
		for (String folder : new String[] { "html/", "subpage/" }) {
			// A missing round folder gives null and is skipped.
			File[] pages = new File(dir + folder + round).listFiles();
			if (pages != null)
				for (File page : pages)
					try {
						texts.add(Jsoup.parse(page, "UTF-8").text());
					} catch (IOException e) {
						e.printStackTrace();
					}
		}
		Set<String> used = new HashSet<String>();
		// Every line of every query file counts as used, whatever its round.
		File[] queryFiles = new File(dir + "query").listFiles();
		if (queryFiles != null)
			for (File f : queryFiles)
				try {
					used.addAll(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8));
				} catch (IOException e) {
					e.printStackTrace();
				}
		List<String> terms = mostFrequentNouns(texts, used, C);
		try {
			// Overwrites an existing file of the next round.
			Files.write(Paths.get(dir + "query/" + (round + 1) + ".txt"), terms, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("selectQueries:" + terms);
		return terms.size();
	}

	/**
	 * Nouns (ansj tag n) longer than one character, most frequent first, at most C of them and
	 * none of the used ones.
	 */
	static List<String> mostFrequentNouns(List<String> texts, Set<String> used, int C) {
		Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		for (String text : texts)
			for (Term t : ToAnalysis.parse(text).getTerms())
				if (t.getNatureStr().equals("n") && t.getName().length() > 1 && !used.contains(t.getName()))
					count.merge(t.getName(), 1, Integer::sum);
		ArrayList<String> terms = new ArrayList<String>(count.keySet());
		// List.sort is stable, so equal counts keep first-seen order.
		terms.sort((a, b) -> count.get(b) - count.get(a));
		// A copy, detached from the sorted list. A C above the count returns all terms; a negative
		// C throws.
		return new ArrayList<String>(terms.subList(0, Math.min(C, terms.size())));
	}
}
