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
