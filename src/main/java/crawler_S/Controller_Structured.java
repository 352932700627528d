/*
 * Runs repeated crawl rounds for one website id whose settings and progress live in database
 * tables read and written through DBUtil. The constructor loads the current round, the work folder
 * and the database size into static fields, which the static methods below read, so an instance
 * must be built before startCrawling is called. run calls startCrawling, which logs and then calls
 * continueCrawling. While check approves, each pass downloads query and subpage links, records
 * MD5s, selects queries, opens status rows for the next round and advances the round. main reads
 * arguments, prepares files and output streams, and starts run on a new thread.
 */
package crawler_S;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import multithread.Exitor;

public class Controller_Structured implements Runnable, Exitor{
	static  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
	String webId = "";
	int sampleSize = 500;
	/**
	 * Estimated share used by check's size estimate, recomputed there as queryNum divided by round
	 * times C.
	 */
	static double pi = 1.0 ;
	/**
	 * Count returned by Queries.selectQueries in the latest pass, read by check on the next test.
	 */
	static double queryNum = 0 ;
	/**
	 * Streams for output.txt and err.txt that main opens, and that exit closes.
	 */
	private PrintStream w ;
	private PrintStream err ;
	public Controller_Structured(String webId) {
		String[] param = { "round" };
		round = DBUtil.select("current", param, Integer.parseInt(webId))[0][0];
		this.webId = webId;
		String[] filePara = { "workFile", "databaseSize" };
		workFile = DBUtil.select("website", filePara, Integer.parseInt(webId))[0][0];
		// databaseSize becomes totalSize, and 0 makes check estimate the data size instead of
		// using a known one.
		totalSize = Integer.parseInt(DBUtil.select("website", filePara, Integer.parseInt(webId))[0][1]);
	}

	/**
	 * These are static, so the last constructed instance decides the folder, round and size that
	 * all static methods use.
	 */
	static String workFile = "";
	static String round = "";
	static int totalSize = 0;

	private static void continueCrawling(String webId) {
		while (check(webId)) {
			String[] param = { "round" };
			// Reloads the round written at the end of the previous pass, so the paths and counters
			// in this pass match the database.
			round = DBUtil.select("current", param, Integer.parseInt(webId))[0][0];
			System.out.println("check:true");
			String[] par ={"M1status"};
			String[] parV = {"active"};
			DBUtil.update("current", par, parV, Integer.parseInt(webId));

			System.out.println("part 1");
			QueryLink qLink = new QueryLink(webId);
			System.out.println("GetQueryLinks");
			ArrayList<String> queryLinks = qLink.GetQueryLinks(webId);

			System.out.println("downloadLinks");
			// Query pages are downloaded with mode 0; subpage links are requested afterwards and
			// downloaded with mode 1.
			qLink.downloadLinks(Integer.parseInt(webId), queryLinks, 0);

			ArrayList<String> subpageLinks = QueryLink.getSubpageLinks();
			qLink.downloadLinks(Integer.parseInt(webId), subpageLinks, 1);
			HashMap<String, String> allDataMD5 = qLink.getAllDataMD5();
			DataProcess.updateMD5(allDataMD5, workFile + "/" + webId + "/subpage/subpageMD5.txt");

			System.out.println("part 3");

			System.out.println("part 4");
			new Queries(webId);
			String[] cparam = { "C" };
			int C = Integer.parseInt(DBUtil.select("queryParam", cparam, Integer.parseInt(webId))[0][0]);
			// The count is kept in queryNum so that the next check can turn it into pi.
			queryNum = Queries.selectQueries(C);
			int t = Integer.parseInt(round) + 1;
			// This local shadows the static round, which keeps its old value until it is reloaded
			// at the top of the next pass, after check has already run.
			String round = t + "";
			// Two rows with zero counts open the new round, one of type info and one of type
			// query; check reads sLinkNum from the info row.
			String[] p = { "webId", "round", "type", "sLinkNum", "fLinkNum" };
			String[] v1 = { webId, round, "info", "0", "0" };
			String[] v2 = { webId, round, "query", "0", "0" };
			DBUtil.insert("status", p, v1);
			DBUtil.insert("status", p, v2);
			String[] pv = { round };
			DBUtil.update("current", param, pv, Integer.parseInt(webId));

			String[] para_M4status = { "M4status" };
			String[] value_M4status = { "done" };
			// mysql manage
			DBUtil.update("current", para_M4status, value_M4status, Integer.parseInt(webId));
		}

	}

	/**
	 * Repeats a round with links from reRequest instead of GetQueryLinks. It processes formula
	 * tables from html/<round> into dataMD5.txt, builds patterns from subpage/<round> and then
	 * continues the normal loop. The round used is the static value loaded by the constructor.
	 */
	public void reCollectQueryLinks(String webId) {
		String[] cParams = { "M1status" };
		String[] cParamValue = { "active" };
		DBUtil.update("current", cParams, cParamValue, Integer.parseInt(webId));

		QueryLink qLink = new QueryLink(webId);
		ArrayList<String> queryLinks = qLink.reRequest();
		qLink.downloadLinks(Integer.parseInt(webId), queryLinks, 0);
		ArrayList<String> subpageLinks = QueryLink.getSubpageLinks();
		qLink.downloadLinks(Integer.parseInt(webId), subpageLinks, 1);
		System.out.println("part 2");
		String MD5Path = workFile + "/" + webId + "/dataMD5.txt";
		DataProcess dp = new DataProcess(webId);
		String[] con = { "webId", "type" };
		String[] conV = { webId, "formula" };
		ArrayList<String> info = deal_split_table.getAllTable(webId, workFile + "/" + webId + "/html/" + round, con, conV);
		System.out.println("getAllTable end:" + df.format(new Date()));
		// A failure in data processing is only printed, and pattern building still runs on
		// whatever was saved.
		try {
			dp.Data_process(info, MD5Path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("part 3");
		String htmlPath = workFile + "/" + webId + "/subpage/" + round;
		Pattern pattern = new Pattern();
		pattern.buildPatterns(Integer.parseInt(webId), htmlPath, null);
		continueCrawling(webId);
	}

	/**
	 * Returns true while more crawling is needed. In round 0 it stops only when the size is known
	 * and over 90 percent is sampled; for example 950 of 1000 gives 0.95 and stops. In round 1 it
	 * stops when the info row shows no new links.
	 */
	private static boolean check(String webId) {
		String numPara[] = { "sLinkNum" };
		String[] cond_params = { "webId", "round", "type" };
		String[] cond_par_val = { webId, round, "info" };
		String[] sPara = { "SampleData_sum" };
		double SampleData = Double.parseDouble(DBUtil.select("current", sPara, Integer.parseInt(webId))[0][0]);
		String[] numParas = DBUtil.select("status", numPara, cond_params, cond_par_val)[0];
		int newDataNum = Integer.parseInt(numParas[0]);
		System.out.println("check round：" + round);
		if (round.equals("0")) {
			if (totalSize != 0 && SampleData / totalSize > 0.9)
				return false;
			else
				return true;
		} else if (round.equals("1") && newDataNum == 0) {
			return false;
		} else {
			System.out.println("check");
			String[] NPara = { "N" };
			String[] CPara = { "C" };
			double N = Integer.parseInt(DBUtil.select("queryParam", NPara, Integer.parseInt(webId))[0][0]);
			double C = Integer.parseInt(DBUtil.select("queryParam", CPara, Integer.parseInt(webId))[0][0]);
			// N and C are parsed as ints but held as doubles, so N / C below is real division; for
			// example N 500 and C 50 give 10, and round 11 stops.
			double i = Integer.parseInt(round) * C;

			if (Integer.parseInt(round) > N / C)
				return false;
			double dataSize = 0;
			if (totalSize == 0) {
				// For example, round 2, C 50, N 500 and queryNum 20 give i 100 and pi 0.2.
				// dataSize is then (1 + 400/100 * 0.2) times SampleData, which is 1.8 times
				// SampleData, a ratio of about 0.56, so crawling continues.
				pi = queryNum / i;
				dataSize = (1 + (N - i) / i * pi) * SampleData;
				System.out.println("  dataSize:" + dataSize);
			} else {
				dataSize = totalSize;
			}
			if (SampleData / dataSize > 0.9)
				return false;
			else
				return true;
		}
	}

	/**
	 * A failure to write the log line is printed and crawling still proceeds. The log path uses
	 * the static workFile, which is set only by the constructor.
	 */
	public static void startCrawling(String webId) {
		//输出日志
		try {
			FileWriter fw = new FileWriter(workFile + "/" + webId + "/logging.txt", true);
			fw.append( df.format(new Date())+"\t"+"startCrawling:"+ "\t");
			fw.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		continueCrawling(webId);
	}

	public void run() {
		startCrawling(webId);
		String[] pn = {"M1status"};
		String[] pv = {"stop"};
		// M1status is set to stop only after the whole loop has ended.
		DBUtil.update("current", pn, pv, Integer.parseInt(webId));
		//更改状态
		try {
			exit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Ends the whole JVM, including any other threads, once the streams are closed.
		System.exit(0);
	}

	public void exit() throws FileNotFoundException, IOException {
		
		if(w != null){
			w.close();
		}
		if(err != null){
			err.close();
		}
	}
	public static void main(String[] args) {
		double s = System.currentTimeMillis();
		String webId = "81";
		String dbURL="";
		String dbUser="";
		String dbPass="";
		// With no arguments the id defaults to 81 with the default DB settings. One argument sets
		// the id and redirects console output to files. Four arguments add a DB URL, user and
		// password. Two or three arguments exit with status 1.
		if(args.length >= 1){
			webId = args[0];
			if(args.length != 1 && args.length != 4){
				System.exit(1);
			}
			if(args.length == 4){
				dbURL = args[1];
				dbUser = args[2];
				dbPass = args[3];
				DBUtil.config(dbURL, dbUser, dbPass);
			}
		}
		String[] filePara = { "workFile" };
		// This local path is read so ParamSetter can prepare the site folder before the
		// constructor sets the static workFile.
		String workfile = DBUtil.select("website", filePara, Integer.parseInt(webId))[0][0];
		ParamSetter paramSetter = new ParamSetter();
		paramSetter.initialByWebId(webId);
		paramSetter.createNewfile(workfile, webId);
		Controller_Structured c = new Controller_Structured(webId);
		
		try {
			c.w = new PrintStream(new File(workFile+"/"+webId+"/output.txt"), "utf-8");
			c.err = new PrintStream(new File(workFile+"/"+webId+"/err.txt"), "utf-8");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// a single argument redirects console output to files
		if(args.length == 1){
			System.setOut(c.w);
			System.setErr(c.err);
		}
		System.err.println("new");
		System.out.println("start");

		new Thread(c).start();

		System.out.println("start");
		double e = System.currentTimeMillis();
		// The crawl runs on the started thread, so this time covers only setup; milliseconds are
		// divided by 1000, 60 and 60 to give hours.
		System.out.println("总耗时" + (e - s) / 1000 / 60 / 60 + "小时");
	}

	@Override
	public String getId() {
		return webId;
	}
}
