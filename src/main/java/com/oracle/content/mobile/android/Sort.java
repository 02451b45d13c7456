/*
 * Shared OrderByParam constants for modified date, name and release date, plus helpers that turn
 * sort options into display strings. getLabel first looks the param up in a fixed table of four
 * localized labels. If it isn't found, getLabel formats the field name with an ascending or
 * descending template. getLabels applies getLabel to a list, keeping its order.
 */
package com.oracle.content.mobile.android;

import android.content.res.Resources;

import com.oracle.content.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.webcenter.sync.rest.OrderByParam;

/**
 * Contains commonly-used sort objects
 */
public final class Sort
{
  public static final OrderByParam DATE_ASC = new OrderByParam("modifiedTime", OrderByParam.Order.asc);
  public static final OrderByParam DATE_DESC = new OrderByParam("modifiedTime", OrderByParam.Order.desc);
  public static final OrderByParam NAME_ASC = new OrderByParam("name", OrderByParam.Order.asc);
  public static final OrderByParam NAME_DESC = new OrderByParam("name", OrderByParam.Order.desc);
  public static final OrderByParam RELEASE_DATE_DESC = new OrderByParam("dInDate", OrderByParam.Order.desc);

  public static final List<OrderByParam> DEFAULT_SORTS = Arrays.asList(
      DATE_ASC, DATE_DESC, NAME_ASC, NAME_DESC);

  /**
   * Lookup uses OrderByParam's equals and hashCode. A param built elsewhere with the same field
   * and order finds its label only if those compare by value; otherwise only these constants
   * match.
   */
  private static final Map<OrderByParam, Integer> STATIC_LABELS;
  static
  {
    STATIC_LABELS = new HashMap<OrderByParam, Integer>(4);
    STATIC_LABELS.put(DATE_ASC, R.string.sort_date_modified_asc);
    STATIC_LABELS.put(DATE_DESC, R.string.sort_date_modified_desc);
    STATIC_LABELS.put(NAME_ASC, R.string.sort_name_asc);
    STATIC_LABELS.put(NAME_DESC, R.string.sort_name_desc);
  }

  public static final OrderByParam getGlobalDefaultSort() {
    return NAME_ASC;
  }

  /**
   * @return Display label for the given sort field and order.
   */
  public static String getLabel(final Resources res, final String fieldName, final OrderByParam.Order order)
  {
    // Any order other than asc, including null, takes the descending template.
    return res.getString(order == OrderByParam.Order.asc ? R.string.sort_field_asc
            : R.string.sort_field_desc,
            fieldName);
  }

  /**
   * @return Display label for the given OrderBy parameter.
   */
  public static String getLabel(final Resources res, final OrderByParam orderByParam)
  {
    Integer staticLabel = STATIC_LABELS.get(orderByParam);
    if (staticLabel != null)
    {
      return res.getString(staticLabel);
    }
    // RELEASE_DATE_DESC has no static entry, so its label always comes from this fallback.
    return getLabel(res, orderByParam.getFieldName(), orderByParam.getSortOrder());
  }

  /**
   * @return Display labels of list of sorts.
   */
  public static List<String> getLabels(final Resources res, final List<OrderByParam> options)
  {
    // Labels keep the order of options, so index i labels options.get(i).
    List<String> orderLabels = new ArrayList<String>(options.size());
    for (OrderByParam sort : options)
    {
      orderLabels.add(getLabel(res, sort));
    }
    return orderLabels;
  }
}
