-- Registers the stand-in tender site (stubs/OaSite.java) as webId 1.
DELETE FROM website WHERE webId = 1;
DELETE FROM queryParam WHERE webId = 1;
DELETE FROM pattern WHERE webId = 1;
INSERT INTO website (webId, webName, indexUrl, workFile, databaseSize, prifix, paramQuery, paramPage,
  startPageNum, paramList, paramValueList, linkXpath)
VALUES (1, '招标公告', 'http://tender.corpnet.example/jtzb/dzbx.nsf/myview?OpenForm&view=vwpublicedold2014',
  'D:/crawler', 0, 'http://tender.corpnet.example/jtzb/dzbx.nsf/search?', 'SearchKey', 'Start',
  '1', 'Count,', '20,', '//table[@id=''list'']//td/a');
INSERT INTO queryParam (webId, C, N) VALUES (1, 3, 9);
INSERT INTO pattern (webId, type, headerXPath, dataXPath)
VALUES (1, 'formula', '//table[@id=''list'']//tr[th]', '//table[@id=''list'']//tr[td]');
