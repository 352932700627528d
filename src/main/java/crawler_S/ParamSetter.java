package crawler_S;

import java.io.File;
import java.io.IOException;

/** Prepares a registered site for a new crawl: its run state and its work folder. */
public class ParamSetter {

	/** Starts the site afresh at round 0: new current row and round-0 status rows. */
	public void initialByWebId(String webId) {
		String[] con = { "webId" };
		String[] conV = { webId };
		// Old rows go first, so the site keeps one current row and no status rows of earlier
		// crawls.
		DBUtil.delete("current", con, conV);
		DBUtil.delete("status", con, conV);
		String[] cp = { "webId", "round", "M1status", "M4status", "SampleData_sum", "run" };
		String[] cv = { webId, "0", "inactive", "inactive", "0", "0" };
		DBUtil.insert("current", cp, cv);
		QueryLink.setStatus(webId, "0", "info", "0", "0");
		QueryLink.setStatus(webId, "0", "query", "0", "0");
	}

	/** Creates the folders and MD5 files of the site's work folder when missing. */
	public void createNewfile(String workfile, String webId) {
		String dir = workfile + "/" + webId + "/";
		// mkdirs leaves existing folders alone, and createNewFile keeps existing MD5 files, so
		// earlier hashes survive.
		new File(dir + "html").mkdirs();
		new File(dir + "subpage").mkdirs();
		new File(dir + "query").mkdirs();
		try {
			new File(dir + "subpage/subpageMD5.txt").createNewFile();
			new File(dir + "dataMD5.txt").createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
