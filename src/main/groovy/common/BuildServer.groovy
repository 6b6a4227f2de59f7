/*
 * What the build server (e.g. Jenkins) tells a build through its environment; null when unset.
 */
package common

class BuildServer {

  static String getCommitHash() {
    System.getenv('GIT_COMMIT')
  }

  static String getBranch() {
    System.getenv('GIT_BRANCH')
  }

  static String getRepositoryUrl() {
    System.getenv('GIT_URL')
  }

  static String getCommitEmail() {
    System.getenv('GIT_COMMITTER_EMAIL')
  }
}
