-- Tables of the crawler database (MariaDB).
CREATE TABLE IF NOT EXISTS website (
  webId INT PRIMARY KEY,
  webName VARCHAR(255),
  indexUrl VARCHAR(1024),
  workFile VARCHAR(1024),
  databaseSize INT DEFAULT 0,
  prifix VARCHAR(1024),
  paramQuery VARCHAR(255),
  paramPage VARCHAR(255),
  startPageNum VARCHAR(32),
  paramList VARCHAR(1024),
  paramValueList VARCHAR(1024),
  linkXpath VARCHAR(1024)
);
CREATE TABLE IF NOT EXISTS queryParam (
  webId INT PRIMARY KEY,
  C INT,
  N INT
);
CREATE TABLE IF NOT EXISTS current (
  webId INT PRIMARY KEY,
  round INT,
  M1status VARCHAR(32),
  M4status VARCHAR(32),
  SampleData_sum INT,
  run BIGINT
);
CREATE TABLE IF NOT EXISTS status (
  webId INT,
  round INT,
  type VARCHAR(16),
  sLinkNum INT,
  fLinkNum INT
);
CREATE TABLE IF NOT EXISTS pattern (
  webId INT,
  type VARCHAR(32),
  headerXPath VARCHAR(1024),
  dataXPath VARCHAR(1024)
);
