/*
 * One difference between two repositories, as MetadataCompareTask records it.
 */
package analytics.records.obi

/**
 * The property names are the keys that MetadataRecordsTest reads from metadata.json; linenumber
 * counts the differences of one compare run as 1, 2, 3.
 */
class Metadata {
  String buildid
  String organization
  String hostname
  String commithash
  String scmbranch
  String repositoryurl
  String commitemail
  String projectdir
  String middlewarehome
  String compatibility
  String domainhome
  String serviceinstance
  String buildgroup
  String objectname
  String changetype
  String objecttype
  String objectcategory
  String objectmisc
  String comparedate
  Integer linenumber
}
