-- Esquema de la base de datos de p01 (dialecto Oracle). Lo ejecuta cada conexion de la
-- configuracion de ejemplo (INIT=RUNSCRIPT en database/connection/server): solo crea lo que falta.

-- Secuencias del generador de UIDs (uidgenerator.BDUIDPersist)
CREATE TABLE IF NOT EXISTS uids (
  sequenceName VARCHAR2(30) NOT NULL PRIMARY KEY,
  uidHigh      VARCHAR2(30) DEFAULT NULL,
  highBytes    NUMBER(3,0)  NOT NULL,
  lowBytes     NUMBER(3,0)  NOT NULL,
  uniqueID     VARCHAR2(100) NOT NULL
);
INSERT INTO uids (sequenceName, uidHigh, highBytes, lowBytes, uniqueID)
  SELECT 'p01Logs', NULL, 4, 4, 'p01' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM uids WHERE sequenceName = 'p01Logs');

-- Ficheros guardados por el DataBaseDigester y leidos por el DataBaseDownloadReader
CREATE TABLE IF NOT EXISTS FICHEROS (
  OID       VARCHAR2(60) NOT NULL PRIMARY KEY,
  CONTENIDO BLOB
);
INSERT INTO FICHEROS (OID, CONTENIDO)
  SELECT 'ejemplo', EMPTY_BLOB() FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM FICHEROS WHERE OID = 'ejemplo');

-- Componentes de las aplicaciones y sus logs de acceso (paquete log)
CREATE TABLE IF NOT EXISTS COMPONENTES (
  OID        VARCHAR2(60) NOT NULL PRIMARY KEY,
  CODAPLIC   VARCHAR2(10),
  CODCOMP    VARCHAR2(60),
  URL        VARCHAR2(255),
  NOMBRE_CAS VARCHAR2(255),
  NOMBRE_EU  VARCHAR2(255),
  CATEGORIA  VARCHAR2(60),
  ESTADO     NUMBER(1)
);
CREATE TABLE IF NOT EXISTS SUBCOMPONENTES (
  OIDPADRE VARCHAR2(60) NOT NULL,
  OIDHIJO  VARCHAR2(60) NOT NULL
);
CREATE TABLE IF NOT EXISTS LOGS (
  OID           VARCHAR2(60) NOT NULL PRIMARY KEY,
  FECHA         DATE,
  ACCESOS       NUMBER(10),
  COMPONENTEOID VARCHAR2(60)
);
CREATE TABLE IF NOT EXISTS IPLOGS (
  OID    VARCHAR2(60) NOT NULL,
  LOGOID VARCHAR2(60),
  IP     VARCHAR2(40),
  HORA   DATE
);

-- Ejes de catalogo (axis.AxisManager): tipo 0 lista, 1 arbol; loaderType 0 clase Java
CREATE TABLE IF NOT EXISTS Ejes (
  OID                   VARCHAR2(60) NOT NULL PRIMARY KEY,
  appId                 VARCHAR2(60) NOT NULL,
  tipo                  NUMBER(1) NOT NULL,
  nombre                VARCHAR2(255),
  loader                VARCHAR2(255),
  loaderType            NUMBER(1) NOT NULL,
  descripcionCastellano VARCHAR2(255),
  descripcionEuskera    VARCHAR2(255)
);

-- Configuraciones de los beans ConfigCMP y DependentConfigCMP (ejb.config): el XML en un CLOB
CREATE TABLE IF NOT EXISTS CONFIGURACIONES (
  OID VARCHAR2(60) NOT NULL PRIMARY KEY,
  XML CLOB
);
CREATE TABLE IF NOT EXISTS CONFIGURACIONES_DEP (
  OID      VARCHAR2(60) NOT NULL,
  OIDPADRE VARCHAR2(60) NOT NULL,
  XML      CLOB,
  PRIMARY KEY (OID, OIDPADRE)
);
