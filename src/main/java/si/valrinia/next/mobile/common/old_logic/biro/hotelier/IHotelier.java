/*
 * Groups seven getters, one per hotelier area, and each returns an interface whose single Load
 * method takes a tag and an ICallbackJson.
 */
package si.valrinia.next.mobile.common.old_logic.biro.hotelier;

public interface IHotelier {
   IEvents getEvents();

    ITemperatures getTemperatures();

    IBooking getBooking();

    IHotelStatistics getHotelStatistics();

    IEnergyConsumption getEnergyConsumption();

    IHotelCapacitiesOverview getHotelCapacitiesOverview();

    IHotelCurrentCapacities getHotelCurrentCapacities();
}
