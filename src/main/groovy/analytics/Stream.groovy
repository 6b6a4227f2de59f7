/*
 * Turns analytics records into JSON lines.
 */
package analytics

import groovy.json.JsonOutput
import groovy.util.logging.Slf4j

@Slf4j
class Stream {
  Boolean ignoreErrors

  Stream(Boolean ignoreErrors) {
    this.ignoreErrors = ignoreErrors
  }

  /**
   * Returns the record as one line of JSON. When ignoreErrors is set, a record that cannot be
   * written gives an empty string and a warning instead of an exception.
   */
  String objectToJson(Object record) {
    try {
      JsonOutput.toJson(record)
    } catch (Exception e) {
      if (!ignoreErrors) throw e
      log.warn("Record left out: ${e.message}")
      ''
    }
  }
}
