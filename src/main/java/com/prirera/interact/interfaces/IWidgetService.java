package com.prirera.interact.interfaces;

import bolts.Task;

import com.prirera.interact.home.model.WidgetEx;
import com.prirera.interact.models.MobileSettings;
import com.prirera.interact.models.Widget;

import java.util.List;

/**
 * The widget list, settings and timeline widget load as tasks. Lookups by id, hiding and showing
 * are synchronous.
 */
public interface IWidgetService {
    Task<List<Widget>> getWidgets();

    WidgetEx toWidgetEx(Widget widget);

    Widget getWidgetById(String widgetId);

    void refreshWidgets();

    boolean isWidgetShown(String widgetId);

    Task<MobileSettings> getMobileSettings();

    void hideWidget(String widgetId);

    Task<Widget> getTimelineWidget();

    void showWidget(String widgetId);
}
