/*
 * Acts as the predicate pickClosest uses to keep only cities strictly nearer than the running
 * closest one held in a shared reference.
 */
package alarm.data;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

final class ClosestCityFilter extends Lambda<Boolean> implements Function1<City, Boolean> {
    final Ref.ObjectRef<City> closest;

    ClosestCityFilter(Ref.ObjectRef<City> closest) {
        super(1);
        this.closest = closest;
    }

    @Override
    public final Boolean invoke(City city) {
        Intrinsics.checkNotNullParameter(city, "it");
        // The comparison is strict, so on equal distances the earlier city stays the closest.
        return Boolean.valueOf(city.getDistance() < this.closest.element.getDistance());
    }
}
