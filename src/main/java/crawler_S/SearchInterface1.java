/*
 * Crawls intranet pages in rounds to find their search interfaces: text inputs that, when filled
 * with different words, produce clearly different result pages. getInterface fetches one batch of
 * URLs through getResponses (after a scripted login when the login type is 1), probes each page
 * with checkInterface1, then asks getLinks for the next batch and recurses on it. checkInterface1
 * fills each visible input with nouns cut from the page text by the ansj segmenter, submits
 * through returnResult, compares the resulting pages with similar, and writes accepted interfaces
 * with their query parameters to a numbered text file. Static lists hold the visited URLs, the
 * next batch and the counters, so state carries from one round to the next.
 */
package crawler_S;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.NicelyResynchronizingAjaxController;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebWindow;
import com.gargoylesoftware.htmlunit.WebWindowEvent;
import com.gargoylesoftware.htmlunit.WebWindowListener;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.DomNodeList;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlForm;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;

import org.ansj.domain.Result;
import org.ansj.splitWord.analysis.ToAnalysis;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Jdk14Logger;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class SearchInterface1 {
	/**
	 * Number of new URLs queued by the last getLinks call; it starts at 1 so the first
	 * getInterface call runs, and the crawl stops when a round queues none.
	 */
	static int links = 1;
	/**
	 * Serves both as the suffix of each round's output file name and as the record number,
	 * incremented once per written record; e.g. if round one writes three records to result0.txt,
	 * round two writes to result3.txt.
	 */
	static int num = 0;
	static String charset = "GB2312";
	/**
	 * Every URL fetched or queued so far; it is only ever added to, so getLinks never queues a URL
	 * twice in the whole crawl.
	 */
	static ArrayList<String> checkedHtml = new ArrayList<String>();
	/**
	 * The frontier, cleared and refilled by getLinks; getInterface passes this same list as the
	 * next batch.
	 */
	static ArrayList<String> checkingHtml = new ArrayList<String>();
	/**
	 * Filled by checkInterface with one {url, page XML, names, values} record per form and exposed
	 * through getResult.
	 */
	private static ArrayList<String[]> checkedResult = new ArrayList<String[]>();
	/**
	 * Name-to-value pairs that checkInterface2 gathers from form inputs and selects; a later name
	 * overwrites an earlier one.
	 */
	static HashMap<String, String> param = new HashMap<String, String>();
	static ArrayList<String> inputName = new ArrayList<String>();
	/**
	 * Gets the comma-joined input values of each page whose interface checkInterface1 records.
	 */
	static ArrayList<String> inputValue = new ArrayList<String>();
	

	/**
	 * Each call handles one crawl round, so the recursion depth equals the number of rounds; it
	 * returns 0 only when the previous round queued no links.
	 */
	private static int getInterface(ArrayList<String> url, int loginType) {
		ArrayList<HtmlPage> html;
		if (links != 0) {
			System.out.println("link number:" + links+" "+checkingHtml.size());
			html = null;
			try {
				html = getResponses(url, loginType);
			} catch (IOException e) {
				e.printStackTrace();
			}
			checkInterface1(html, loginType);
			// Must run after getResponses and checkInterface1, because getLinks clears
			// checkingHtml, the very list passed in as url on recursive calls.
			getLinks(html);
			getInterface(checkingHtml, loginType);
		}
		else {
			return 0;
		}
		return 1;
	}

	/**
	 * Returns a client whose cookies carry the session; the page is driven by filling the fields
	 * named Username and Password and clicking the first td element with an onclick handler.
	 */
	public static WebClient loginOA(String username, String password, String url) {
		WebClient client = new WebClient(BrowserVersion.INTERNET_EXPLORER);
		client.getOptions().setJavaScriptEnabled(true);
		client.getOptions().setCssEnabled(false);
		client.getOptions().setThrowExceptionOnScriptError(false);
		client.setAjaxController(new NicelyResynchronizingAjaxController());
		client.waitForBackgroundJavaScript(50 * 1000);
		client.setJavaScriptTimeout(50 * 1000);
		client.getOptions().setThrowExceptionOnFailingStatusCode(false);
		// Silences HtmlUnit's logging; the cast holds only when commons-logging is backed by JDK
		// logging.
		Jdk14Logger loggerLog = (Jdk14Logger) LogFactory.getLog("com.gargoylesoftware.htmlunit");
		loggerLog.getLogger().setLevel(Level.OFF);
		HtmlPage page = null;
		try {
			page = client.getPage(url);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		HtmlInput ln = page.getElementByName("Username");
		HtmlInput pwd = page.getElementByName("Password");
		List<DomElement> inputsList = page.getElementsByTagName("td");
		DomElement btn = null;
		// Only the first td with an onclick attribute is taken as the login button; if none has
		// one, btn stays null.
		for (DomElement n : inputsList) {
			if (n.hasAttribute("onclick")) {
				btn = n;
				break;
			}
		}
		ln.setAttribute("value", username);
		pwd.setAttribute("value", password);
		HtmlPage page2 = null;
		try {
			page2 = btn.click();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// The fixed pause and the wait let the login script finish and set its cookies before
			// the client is handed back.
			Thread.sleep(1000 * 5);
			client.waitForBackgroundJavaScript(1000 * 10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return client;
	}

	/**
	 * paramName holds three field names in order (user, password, submit button) and paramValue
	 * the two values; unlike loginOA, fetch errors propagate to the caller.
	 */
	public static WebClient login(String[] paramName, String[] paramValue, String url)
			throws FailingHttpStatusCodeException, MalformedURLException, IOException {
		WebClient client = new WebClient(BrowserVersion.FIREFOX_45);
		client.getOptions().setJavaScriptEnabled(true);
		client.getOptions().setCssEnabled(false);
		client.getOptions().setThrowExceptionOnScriptError(false);
		client.getOptions().setTimeout(10000);
		client.setAjaxController(new NicelyResynchronizingAjaxController());
		client.waitForBackgroundJavaScript(10000);
		client.setJavaScriptTimeout(10000);
		Jdk14Logger loggerLog = (Jdk14Logger) LogFactory.getLog("com.gargoylesoftware.htmlunit");
		loggerLog.getLogger().setLevel(Level.OFF);
		HtmlPage page = client.getPage(url);
		HtmlInput ln = page.getElementByName(paramName[0]);
		HtmlInput pwd = page.getElementByName(paramName[1]);
		HtmlInput btn = page.getElementByName(paramName[2]);
		ln.setAttribute("value", paramValue[0]);
		pwd.setAttribute("value", paramValue[1]);
		HtmlPage page2 = btn.click();
		try {
			Thread.sleep(1000 * 5);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// After the pause, a fixed portal page is loaded in the same client, and background
		// scripts get up to 10 s before returning.
		HtmlPage page1 = client.getPage("http://portal.corpnet.example/wps/myportal");
		client.waitForBackgroundJavaScript(10000);
		return client;
	}

	/**
	 * flag 1 takes a logged-in client from loginOA, flag 0 a fresh client configured the same way,
	 * and any other flag a default client with no option changes.
	 */
	public static ArrayList<HtmlPage> getResponses(ArrayList<String> queryLinks, int flag)
			throws FailingHttpStatusCodeException, MalformedURLException, IOException {
		ArrayList<HtmlPage> results = new ArrayList<HtmlPage>();
		String[] paramName = new String[] { "username", "pwd", "btnLogin" };
		String[] paramValue = new String[] { "portal_user", "PASSWORD_PLACEHOLDER" };
		WebClient client = new WebClient(BrowserVersion.INTERNET_EXPLORER);
		if (flag == 1) {
			try {
				client = loginOA("crawler_user", "PASSWORD_PLACEHOLDER", "http://tender.corpnet.example/names.nsf?Login");
			} catch (FailingHttpStatusCodeException e1) {
				e1.printStackTrace();
			}
		}
		else if(flag == 0){
			client.getOptions().setJavaScriptEnabled(true);
			client.getOptions().setCssEnabled(false);
			client.getOptions().setThrowExceptionOnScriptError(false);
			client.setAjaxController(new NicelyResynchronizingAjaxController());
			client.waitForBackgroundJavaScript(50 * 1000);
			client.setJavaScriptTimeout(50 * 1000);
			client.getOptions().setThrowExceptionOnFailingStatusCode(false);
			Jdk14Logger loggerLog = (Jdk14Logger) LogFactory.getLog("com.gargoylesoftware.htmlunit");
			loggerLog.getLogger().setLevel(Level.OFF);
		}
		for (int i = 0; i < queryLinks.size(); i++) {
			HtmlPage page = null;
			try {
				// The suffix test is case-sensitive, so a link ending ".PDF" is still fetched.
				if(queryLinks.get(i).endsWith("zip") ||queryLinks.get(i).endsWith("pdf") ||queryLinks.get(i).endsWith("txt") ||
						queryLinks.get(i).endsWith("docx") ||queryLinks.get(i).endsWith("doc")||queryLinks.get(i).endsWith("vsd"))
					continue;
				System.out.println(queryLinks.get(i));
				// A response that is not HTML fails the HtmlPage cast with an exception, which the
				// catch turns into a skip, as it does for fetch errors.
				page = client.getPage(queryLinks.get(i));
			} catch (Exception e) {
				continue;
			}
			try {
				// A page is kept whenever asXml returns; if serializing throws, the message is
				// printed and the page is dropped.
				if (!page.asXml().equals(null))
					results.add(page);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}

		}
		System.out.println("getResponse end:"+results.size());
		return results;
	}

	/**
	 * Records one entry per form of each page, including forms without an action attribute, for
	 * which the name and value strings stay null.
	 */
	private static void checkInterface(ArrayList<HtmlPage> htmlPage) {
		for (HtmlPage hp : htmlPage) {
			checkedHtml.add(hp.getUrl().toString());
			List<HtmlForm> formList = hp.getForms();
			String paramList = null;
			String paramValueList = null;
			if (formList.size() != 0) {
				for (HtmlForm form : formList) {
					paramList = null;
					paramValueList = null;
					if (!form.hasAttribute("action")) {
					} else {
						List<HtmlElement> inputsList = form.getElementsByTagName("input");
						if (form.hasAttribute("select")) {
							List<HtmlElement> selectsList = form.getElementsByTagName("select");
							for (HtmlElement se : selectsList) {
								paramList += se.getAttribute("name") + ",";
								paramValueList += se.getAttribute("value") + ",";
							}
						}
						for (HtmlElement in : inputsList) {
							System.out.println('3');
							paramList += in.getAttribute("name") + ",";
							paramValueList += in.getAttribute("value") + ",";
						}
					}
					checkedResult.add(new String[] { hp.getUrl().toString(), hp.asXml(), paramList, paramValueList });
				}
			}
		}
	}
	/**
	 * Opens one output file per round, named with the current num.
	 */
	private static ArrayList<HtmlPage> checkInterface1(ArrayList<HtmlPage> htmlPage, int loginFlag) {
		ArrayList<HtmlPage> html = new ArrayList<HtmlPage>();
		PrintWriter pw = null;
		try {
			pw = new PrintWriter("D:/crawler/CCGPInterface/result" + num + ".txt");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String temp = "";
		for (HtmlPage hp : htmlPage) {
			System.out.println(hp.getUrl());
			checkedHtml.add(hp.getUrl().toString());
			String paramURL = "";
			String paramPage = "";
			String paramQuery = "";
			String inputList = "";
			String inputValueList = "";
			int pagediff = 0;
			int pageNum = 0;
			List<DomElement> inputsList = hp.getElementsByTagName("input");
			for (DomElement in : inputsList) {
				ArrayList<HtmlPage> result = new ArrayList<>();
				pageNum = 0;
				System.out.println(in.getAttribute("name") + ": " + in.getAttribute("value"));
				// Hidden inputs, inputs with neither name nor value, and an input with the same
				// name as the one just seen are skipped; temp is kept across pages, so only
				// consecutive repeats such as a radio group are dropped.
				if (in.hasAttribute("type") && in.getAttribute("type").equals("hidden"))
					continue;
				if (in.getAttribute("name").isEmpty() && in.getAttribute("value").isEmpty())
					continue;
				if(in.getAttribute("name").equals(temp))
					continue;
				else temp = in.getAttribute("name");
				inputList += in.getAttribute("name") + ",";
				inputValueList += in.getAttribute("value") + ",";
				ArrayList<String> paramValue = new ArrayList<String>();
				// The segmenter's result prints as comma-separated "word/tag" tokens; only tokens
				// tagged n whose word is longer than one character are kept, each once.
				Result r = ToAnalysis.parse(hp.asText());
				String[] words = r.toString().split(",");
				for (int i = 0; i < words.length; i++) {
					if (words[i].contains("/") && words[i].length() > 1 && words[i].split("/")[1].equals("n")
							&& words[i].split("/")[0].length() > 1 && !paramValue.contains(words[i].split("/")[0])) // 获取表单元素候选值的名词集合
						paramValue.add(words[i].split("/")[0]);
				}
				// Up to 10 trials, one per noun when fewer exist; values are drawn with
				// replacement, so the same noun may be tried twice.
				int trials = 10;
				Random rand = new Random();
				if (paramValue.size() < 10)
					trials = paramValue.size();
				HtmlPage page = null;
				for (int i = 0; i < trials; i++) {
					if (!in.getAttribute("name").isEmpty()) {
						try {
							page = returnResult("name", in.getAttribute("name"),
									paramValue.get(rand.nextInt(paramValue.size())), hp.getUrl().toString(), loginFlag);
						} catch (FailingHttpStatusCodeException e) {
							e.printStackTrace();
						} // 返回通过表单元素登陆后的htmlpage
					}
					if (!result.contains(page))
						result.add(page);
				}
				// No trial is made when the page text yields no nouns; such an input is skipped.
				if (result.isEmpty())
					continue;
				HtmlPage bestPage = result.get(0);
				// An input is judged only with more than five distinct result pages; neighbouring
				// pages are compared and pairs less than 90% similar are counted, while the page
				// with the longest text is kept as the best one.
				if (result.size() > 5) {
					for (int i = 0; i < result.size() - 1; i++) {
						if (result.get(i + 1).asText().length() > bestPage.asText().length())
							bestPage = result.get(i + 1);
						double s = similar(result.get(i), result.get(i + 1));
						if (s < 0.9) // 判断参数是否可以达到相应不同的目的
							pageNum++;
					} 
					// E.g. six pages give five neighbour pairs; if three fall below 0.9, pageNum
					// is 3 and the input counts as a search box.
					if (pageNum > 2) {
						paramURL = bestPage.getUrl().toString();
						System.out.println(paramURL); // 最佳参数结果对应的网页url
						paramPage = getParamPage(bestPage); // 获取参数结果页面的页码信息
					}
				}
				// Each trial page comes from its own client, released once the input is judged.
				for (HtmlPage p : result)
					if (p != null)
						p.getWebClient().close();
				// The first accepted input ends the scan of this page, so pageNum below still
				// holds its count.
				if (pageNum > 2)
					break;
			}
			String paramList = "";
			String paramValueList = "";
			System.out.println(paramURL);
			// A page is recorded only if the best result URL has a query string and the page's
			// inputs do not look like a login form or a conditionvalues field.
			if (paramURL.contains("?") && pageNum > 2 && !inputList.toLowerCase().contains("username") && inputsList.size() != 0 && !(inputList.isEmpty())
					&& !(inputList.toLowerCase().contains("password")) && !(inputList.toLowerCase().contains("conditionvalues"))) {
				// Query parameters whose value is percent-encoded or contains CJK characters are
				// taken as the keyword parameter, since the trial words came from the page's own
				// text; the others are listed with their values. E.g. "?OpenForm&view=v1&kw="
				// followed by an encoded value gives paramList "OpenForm,view,", paramValueList
				// ",v1," and paramQuery "kw".
				for (String p : paramURL.split("\\?")[1].split("&")) {
					if (p.contains("=") && p.split("=").length == 2) {
						String[] param = p.split("=");
						if (param[1].contains("%") || isChinese(param[1])) {
							paramQuery = param[0];
						}
						else{
							paramList += param[0] + ",";
							paramValueList += param[1] + ",";
						}
					} 
					else {
						// Covers segments without exactly one value, such as "OpenForm" or "a=",
						// which are listed with an empty value.
						paramList += p.replace("=", "") + ",";
						paramValueList += "" + ",";
					}
				}
				String[] paramName = new String[] { "webName", "indexUrl", "prifix",
						"paramQuery", "paramPage", "startPageNum", "paramList", "paramValueList",
						"linkXpath"};
				String[] paramValue = { "webName", "indexUrl",
						paramURL.split("\\?")[0] + "?", paramQuery, paramPage, "1", paramList,
						paramValueList};
				inputValue.add(inputValueList);
				System.out.println("#########" + hp.getUrl().toString() + "**" + paramList + "**" + paramValueList);
				// Each record is "num:pageURL" followed by tab-indented lines for the result URL,
				// names, values, keyword parameter and page parameter, with CRLF line ends.
				pw.append(num++ + ":" + hp.getUrl().toString() + "\r\n" + "\t" + paramURL + "\r\n" + "\t" + paramList
						+ "\r\n" + "\t" + paramValueList + "\r\n" + "\t" + paramQuery + "\r\n" + "\t" + paramPage
						+ "\r\n");
				// Flushing per record keeps the written records if a later page throws.
				pw.flush();
			}
		}
		pw.close();
		return html;
	}

	/**
	 * Finds which query parameter carries the page number by following the link labelled 下一页 (next
	 * page) and comparing the two URLs' "&"-separated segments; every such anchor is clicked, so
	 * page1 ends as the page of the last one.
	 */
	private static String getParamPage(HtmlPage page) {
		DomNodeList<DomElement> nodeList = page.getElementsByTagName("a");
		String paramPage = "";
		page.getAnchors();
		HtmlPage page1 = null;
		for (DomElement node : nodeList) {
			if (node.asXml().contains("下一页")) {
				try {
					page1 = node.click();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String[] param = page.getUrl().toString().split("&"); // 简单的根据两次参数之间不同的参数获取判别出页码的参数
		ArrayList<String> paramList = new ArrayList<String>();
		if (page1 == null) {
			return paramPage;
		} else if (page1.getUrl().toString().contains("&")) {
			String[] param1 = page1.getUrl().toString().split("&");
			for (String p : param)
				paramList.add(p);
			// A segment shared by both URLs that contains "page" wins and stops the walk;
			// otherwise each segment new in the next URL overwrites the answer. E.g.
			// "...&view=v&page=1" followed by "...&view=v&page=2" gives "page".
			for (String p : param1) {
				if (paramList.contains(p)) {
					if (p.toLowerCase().contains("page")) {
						paramPage = p.split("=")[0];
						break;
					}
				} else
					paramPage = p.split("=")[0];
			}
			System.out.print(paramPage);
		}
		return paramPage;
	}

	/**
	 * Parses records whose first field starts with "2" using HtmlCleaner and collects each form's
	 * input and select names with their values into the shared param map; action attributes are
	 * appended to url in turn.
	 */
	private static ArrayList<String[][]> checkInterface2(ArrayList<String[]> html) {
		PrintWriter pw = null;
		ArrayList<String[][]> result = new ArrayList<String[][]>();
		HtmlCleaner hc = new HtmlCleaner();
		TagNode node = null;
		Object[] ns = null;
		Object[] trNodeArray = null;
		Object[] trNodesArray = null;
		String action = "";
		String method = "";
		String url = "http://oa.corpnet.example";
		for (int i = 0; i < html.size(); i++) {
			int count = 0;
			if (html.get(i)[0].startsWith("2")) {
				node = hc.clean(html.get(i)[1]);
				try {
					ns = node.evaluateXPath("//form");
					System.out.println("ns size:" + ns.length);
					String paramList = "";
					String paramValueList = "";
					String paramQuery = "";
					for (Object on : ns) {
						trNodeArray = null;
						trNodesArray = null;
						try {
							trNodeArray = ((TagNode) on).evaluateXPath("//input");
							trNodesArray = ((TagNode) on).evaluateXPath("//select");
							action = ((TagNode) on).getAttributeByName("action");
							method = ((TagNode) on).getAttributeByName("method");
							url += action;
						} catch (XPatherException e) {
							e.printStackTrace();
						}
						int j = 0;
						String[][] u = new String[trNodeArray.length][3];
						System.out.println("trNodeArray size:" + trNodeArray.length);
						for (Object trNode : trNodeArray) {
							TagNode tr = (TagNode) trNode;
							String inputName = null;
							String inputValue = null;
							if (tr.hasAttribute("name")) {
								inputName = tr.getAttributeByName("name");
								// An input with a name but no value contributes "null," to the
								// value list and a null value to the map.
								if (tr.hasAttribute("value"))
									inputValue = tr.getAttributeByName("value");
								paramList += inputName + ",";
								paramValueList += inputValue + ",";
								param.put(inputName, inputValue);
								System.out.println("result:" + inputName + "," + inputValue);
							}
						}
						for (Object trNode : trNodesArray) {
							TagNode tr = (TagNode) trNode;
							Object[] options = tr.evaluateXPath("//option");
							String inputName = null;
							String inputValue = null;
							if (tr.hasAttribute("name")) {
								// A select contributes the value of the first option the XPath
								// query finds.
								inputValue = ((TagNode) options[0]).getAttributeByName("value");
								inputName = tr.getAttributeByName("name");
								paramList += inputName + ",";
								paramValueList += inputValue + ",";
								param.put(inputName, inputValue);
								System.out.println("result:" + inputName + "," + inputValue);
							}
						}
					}
				} catch (XPatherException e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println(url);
		return result;
	}

	/**
	 * Rebuilds the frontier from the anchors of the given pages; links ends as the number of URLs
	 * queued in this call.
	 */
	public static ArrayList<String> getLinks(ArrayList<HtmlPage> page) {
		ArrayList<String> result = new ArrayList<String>();
		links = 0;
		checkingHtml.clear();
		System.out.println("page.size:"+page.size()+" "+ checkingHtml.size());
		for (int i = 0; i < page.size(); i++) {
			checkedHtml.add(page.get(i).getUrl().toString());
			List<DomElement> achList = page.get(i).getElementsByTagName("a");
			System.out.println("achList.size:"+achList.size());
			String url = "";
			for (DomElement ach : achList) {
				String u = ach.getAttribute("href");
				if (!u.toLowerCase().startsWith("http://") && !u.toLowerCase().startsWith("https://")) {
					// Until one link has been clicked (url is then no longer empty), relative hrefs
					// are resolved by clicking them; after that they are resolved against the
					// page's URL. For example "./x.htm" on .../dir/page becomes
					// .../dir/x.htm.
					if (url.length() > 0) {
						try {
							u = page.get(i).getFullyQualifiedUrl(u.trim()).toString();
						} catch (MalformedURLException e) {
							continue;
						}
					}
					else{
						try {
							u = ach.click().getUrl().toString();
							System.out.println(u);
							url = u.substring(0, u.indexOf("/", 7) + 1);
						} catch (IOException e) {
							e.printStackTrace();
							continue;
						} // 返回启动脚本后的htmlpage
					}
				}
				// Only unseen URLs that contain a fixed host substring and do not contain "login"
				// are queued; adding them to checkedHtml at once stops a repeat within the same
				// round.
				if (!checkedHtml.contains(u) && !checkingHtml.contains(u) && u.contains("corpnet") && !(u.toLowerCase().contains("login"))) {
					checkedHtml.add(u);
					checkingHtml.add(u);
					links++;
				}
			}
		}
		return result;
	}

	/**
	 * Hands out the live list itself, so callers see later additions.
	 */
	public static ArrayList<String[]> getResult() {
		return checkedResult;
	}

	/**
	 * Opens its own client per call, logged in when flagNum is 1, loads url, fills the input given
	 * by name (or, when param is not "name", by value in the first form) with keyValue and clicks
	 * a nearby onclick element; the returned page's client stays open for the caller to close.
	 */
	public static HtmlPage returnResult(String param, String paramName, String keyValue, String url, int flagNum) {
		LinkedList<WebWindow> windows = new LinkedList<WebWindow>();
		HtmlPage page = null;
		WebClient client = new WebClient(BrowserVersion.INTERNET_EXPLORER);
		if (flagNum == 1) {
			try {
				client = loginOA("crawler_user", "PASSWORD_PLACEHOLDER", "http://tender.corpnet.example/names.nsf?Login");
			} catch (FailingHttpStatusCodeException e1) {
				e1.printStackTrace();
			}
		}
		else if(flagNum == 0){
			client.getOptions().setJavaScriptEnabled(true);
			client.getOptions().setCssEnabled(false);
			client.getOptions().setThrowExceptionOnScriptError(false);
			client.setAjaxController(new NicelyResynchronizingAjaxController());
			client.waitForBackgroundJavaScript(50 * 1000);
			client.setJavaScriptTimeout(50 * 1000);
			client.getOptions().setThrowExceptionOnFailingStatusCode(false);
			Jdk14Logger loggerLog = (Jdk14Logger) LogFactory.getLog("com.gargoylesoftware.htmlunit");
			loggerLog.getLogger().setLevel(Level.OFF);
		}
		try {
			page = client.getPage(url);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		HtmlInput key = null;
		if (page != null) {
			if (param.equals("name"))
				key = page.getElementByName(paramName);
			else
				key = page.getForms().get(0).getInputByValue(paramName);
			HtmlElement btn = null;
			boolean flag = false;
			boolean href_flag = false;
			// Looks among the descendants of the input's grandparent's children; each child's
			// first onclick descendant overwrites btn, so the button used comes from the last
			// child subtree that has one.
			DomNodeList<DomNode> node = key.getParentNode().getParentNode().getChildNodes();
			for (DomNode cn : node) {
				Iterable<HtmlElement> childnode = cn.getHtmlElementDescendants();
				for (Iterator<HtmlElement> child = childnode.iterator(); child.hasNext();) {
					for (HtmlElement n : childnode) {
						if (n.hasAttribute("onclick")) {
							btn = n;
							flag = true;
							break;
						}
					}
					break;
				}
			}
			HtmlPage page2 = null;
			if (flag) {
				// With the href removed, the click runs only the onclick script, and the result is
				// then read from the window that fired the latest listener event.
				if (btn.hasAttribute("href")) {
					href_flag = true;
					btn.removeAttribute("href");
				}
				key.setAttribute("value", keyValue);
				try {
					client.addWebWindowListener(new WebWindowListener() {
						@Override
						public void webWindowOpened(WebWindowEvent event) {
							windows.add(event.getWebWindow());
						}

						@Override
						public void webWindowClosed(WebWindowEvent event) {
							windows.add(event.getWebWindow());
						}

						@Override
						public void webWindowContentChanged(WebWindowEvent event) {
							windows.add(event.getWebWindow());
						}
					});

					page2 = btn.click();
					// Gives the script up to 50 s to load the result.
					client.waitForBackgroundJavaScript(50 * 1000);
					if (!href_flag)
						return page2;
					// If no window event was recorded, getLast throws, and the catch below returns
					// the click's own page.
					WebWindow latestWindow = windows.getLast();
					return (HtmlPage) latestWindow.getEnclosedPage();
				} catch (Exception e) {
					// A client whose page is not handed back is released here; the caller releases
					// the others.
					if (page2 == null)
						client.close();
					return page2;
				}
			} else {
				client.close();
				return page2;
			}
		} else {
			client.close();
			return page;
		}
	}

	/**
	 * Returns the share of page2's distinct "word/tag" tokens that also occur in page1, so it is
	 * not symmetric; e.g. 8 shared out of 10 tokens in page2 gives 0.8.
	 */
	public static double similar(HtmlPage page1, HtmlPage page2) {
		Set<String> result = new HashSet<String>();
		String[] pageText1 = ToAnalysis.parse(page1.asText()).toString().split(",");
		String[] pageText2 = ToAnalysis.parse(page2.asText()).toString().split(",");
		Set<String> set1 = new HashSet<String>();
		Set<String> set2 = new HashSet<String>();
		set1.addAll(Arrays.asList(pageText1));
		set2.addAll(Arrays.asList(pageText2));
		double or = 0.0;
		result.clear();
		result.addAll(set1);
		result.retainAll(set2);
		or = result.size();
		System.out.println("rate:" + or / set2.size());
		return or / set2.size();
	}

	/**
	 * Logs in with loginOA, finds a button the same way as returnResult and clicks it with up to
	 * 10 random nouns from the page on that one page, returning how many distinct pages came back;
	 * it returns 0 when no onclick element is found or any click throws.
	 */
	public int returnResult0(String param, String paramName, String url) {
		WebClient client = null;
		HtmlPage page = null;

		try {
			client = loginOA("oa_user", "PASSWORD_PLACEHOLDER",
					"http://oa.corpnet.example/names.nsf?Login");
			page = client.getPage(url);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		HtmlInput key = null;
		if (param.equals("name"))
			key = page.getElementByName(paramName);
		else
			key = page.getForms().get(0).getInputByValue(paramName);
		HtmlElement btn = null;
		boolean flag = false;
		DomNodeList<DomNode> node = key.getParentNode().getParentNode().getChildNodes();
		for (Iterator<DomNode> iterator = node.iterator(); iterator.hasNext();) {
			DomNode cn = iterator.next();
			Iterable<HtmlElement> childnode = cn.getHtmlElementDescendants();
			for (Iterator<HtmlElement> child = childnode.iterator(); child.hasNext();) {
				for (HtmlElement n : childnode) {
					if (n.hasAttribute("onclick")) {
						btn = n;
						flag = true;
						break;
					}
				}
				break;
			}
		}
		if (flag) {
			ArrayList<String> paramValue = new ArrayList<String>();
			Result r = ToAnalysis.parse(page.asText());
			String[] words = r.toString().split(",");
			for (int i = 0; i < words.length; i++) {
				if (words[i].contains("/") && words[i].length() > 1 && words[i].split("/")[1].equals("n")
						&& words[i].split("/")[0].length() > 1 && !paramValue.contains(words[i].split("/")[0]))
					paramValue.add(words[i].split("/")[0]);
			}
			int trials = 10;
			Random rand = new Random();
			if (paramValue.size() < 10)
				trials = paramValue.size();
			ArrayList<HtmlPage> result = new ArrayList<HtmlPage>();
			for (int i = 0; i < trials; i++) {
				String s = paramValue.get(rand.nextInt(paramValue.size()));
				key.setAttribute("value", s);
				try {
					HtmlPage page2 = btn.click();
					if (!result.contains(page2))
						result.add(page2);
				} catch (Exception e) {
					return 0;
				}
			}
			System.out.println(result.size());
			return result.size();
		} else
			return 0;
	}
	/**
	 * Counts CJK ideographs and also CJK punctuation, half- and fullwidth forms and general
	 * punctuation, so a fullwidth letter or an en dash returns true.
	 */
	private static boolean isChinese(char c){
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		
		if(ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || 
				ub ==Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || 
				ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || 
				ub ==Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B || 
				ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || 
				ub ==Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ||
				ub ==Character.UnicodeBlock.GENERAL_PUNCTUATION){

	          return true;
	       }
		return false;
	}
	/**
	 * True as soon as one character qualifies; an empty string gives false.
	 */
	public static boolean isChinese(String strName) {
        char[] ch = strName.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }
	/**
	 * Seeds the crawl with one start page and login type 1; any exception that escapes the crawl
	 * is printed.
	 */
	public static void main(String[] args) {
		ArrayList<String> queryLinks = new ArrayList<String>();
		queryLinks.add("http://tender.corpnet.example/jtzb/dzbx.nsf/myview?OpenForm&view=vwpublicedold2014");
		try {
		getInterface(queryLinks, 1);  //填写URL地址即可。
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
