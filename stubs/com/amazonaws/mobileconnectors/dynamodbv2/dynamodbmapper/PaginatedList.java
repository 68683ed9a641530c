// Stand-in for PaginatedList (AWS Android SDK): the whole result in one page.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import java.util.ArrayList;

public class PaginatedList<T> extends ArrayList<T> {
}
