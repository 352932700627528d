package crawler_S;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;

/** Keeps the records and MD5s of a site's crawl, each record once. */
public class DataProcess {
	String webId;
	String workFile;

	/**
	 * webId must be numeric, and the site needs a website row, or [0] throws.
	 */
	public DataProcess(String webId) {
		this.webId = webId;
		String[] filePara = { "workFile" };
		workFile = DBUtil.select("website", filePara, Integer.parseInt(webId))[0][0];
	}

	/** Appends an md5<TAB>link line per entry to path. */
	public static void updateMD5(HashMap<String, String> md5s, String path) {
		// Append mode keeps earlier lines. Entries are written in the map's own iteration order.
		try (FileWriter fw = new FileWriter(path, StandardCharsets.UTF_8, true)) {
			for (Map.Entry<String, String> e : md5s.entrySet())
				fw.append(e.getKey() + "\t" + e.getValue() + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Appends each record whose MD5 is not yet in MD5Path to data.txt, and its MD5 to MD5Path. */
	public void Data_process(ArrayList<String> info, String MD5Path) throws Exception {
		// The MD5 file must exist, or readAllLines throws. Each line is taken whole as one hash.
		Set<String> known = new HashSet<String>(Files.readAllLines(Paths.get(MD5Path), StandardCharsets.UTF_8));
		int added = 0;
		try (FileWriter data = new FileWriter(workFile + "/" + webId + "/data.txt", StandardCharsets.UTF_8, true);
				FileWriter md5s = new FileWriter(MD5Path, StandardCharsets.UTF_8, true)) {
			for (String record : info) {
				String md5 = DigestUtils.md5Hex(record);
				// add is false for a known MD5, including one met earlier in this same list, so a
				// duplicate within info is also written once.
				if (known.add(md5)) {
					data.append(record + "\n");
					md5s.append(md5 + "\n");
					added++;
				}
			}
		}
		System.out.println("Data_process: " + added + " new of " + info.size());
	}
}
