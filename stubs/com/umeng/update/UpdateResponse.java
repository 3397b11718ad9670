// Stand-in for Umeng's UpdateResponse: the update description, passed on unopened.
package com.umeng.update;

public class UpdateResponse {
}
