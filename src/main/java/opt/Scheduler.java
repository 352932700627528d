/*
 * Starts one crawl job for a website: it records this process's pid and an active status for the
 * site in the "current" table, builds one deduplicator over the site's work folder and one over
 * its subpage folder, then runs two Selenium_opt workers on separate threads. A shutdown hook
 * writes pid 0 back and closes both deduplicators, reading the static fields set in main.
 */
package opt;

import crawler_S.DBUtil;
import crawler_S.ParamSetter;

import java.io.IOException;
import java.nio.file.Paths;

public class Scheduler {

	static String[] pidpara = { "run" };
	static String webId="118";
	private static RAMMD5Dedutor maindedu;
	private static RAMMD5Dedutor subdedu;
	public static void main(String[] args) throws InterruptedException,
			NumberFormatException, IOException {
		String webId = "138";
		final String[] para_status1 = { "M1status" };
		String[] value_status1 = { "active" };
		String dbURL="";
		String dbUser="";
		String dbPass="";
		// No arguments keeps site 138; one gives the site id; four add database URL, user and
		// password; two or three exit with status 1 before any update.
		if (args.length>=1) {
			webId=args[0];			
			if (args.length==4) {
				dbURL=args[1];
				dbUser=args[2];
				dbPass=args[3];
				DBUtil.config(dbURL, dbUser, dbPass);
			}else if (args.length!=1) {
				System.exit(1);
			}			
		}
		// the shutdown hook resets the pid of this website
		Scheduler.webId = webId;
		
		long pid = ProcessHandle.current().pid();
		String[] con = { "webId", "type" };
		String[] conV = { webId, "formula" };
		// Same filter as con plus headerXPath "/subpage", feeding the subpage worker.
		String[] con1 = { "webId", "type", "headerXPath" };
		String[] conV1 = { webId, "formula", "/subpage" };
		String[] filePara = { "workFile" };

		ParamSetter paramSetter = new ParamSetter();
		// A non-numeric id throws NumberFormatException here, before the pid is stored.
		String workfile = DBUtil.select("website", filePara, Integer.parseInt(webId))[0][0];
		paramSetter.initialByWebId(webId);
		paramSetter.createNewfile(workfile,webId);
		String[] pidvalue = { pid + "" };
		DBUtil.update("current", pidpara, pidvalue, Integer.parseInt(webId));
		DBUtil.update("current", para_status1, value_status1, Integer.parseInt(webId));
		maindedu=new RAMMD5Dedutor(Paths.get(workfile + "/" + webId + "/"));
		subdedu=new RAMMD5Dedutor(Paths.get(workfile + "/" + webId + "/subpage/"));
		// Registered once webId and the deduplicators are set, so an early exit touches no site.
		Runtime.getRuntime().addShutdownHook(new Exitor());

		Selenium_opt selenium = new Selenium_opt(Integer.parseInt(webId), con, conV, maindedu,1);
		Selenium_opt selenium_subpage = new Selenium_opt(Integer.parseInt(webId), con1, conV1,
				subdedu,2);
		System.out.println("start");

		// main returns at once; the worker threads keep the JVM alive until exit runs the hook.
		new Thread(selenium).start();
		new Thread(selenium_subpage).start();
	}

	private static class Exitor extends Thread {

		@Override
		public void run() {
			System.out.println("start the exit thread");
			String[] pidvalue = { "0" };
			DBUtil.update("current", pidpara, pidvalue, Integer.parseInt(webId));
			System.out.println("start to close resource" + subdedu.getTotal());
			// An IOException from the first close skips the second.
			try {
				maindedu.close();
				subdedu.close();
			} catch (IOException e) {
			}
			System.out.println("finish to close resource");

		}

	}

}
