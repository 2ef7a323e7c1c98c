// Stand-in for EssentialsX's API.
package com.earth2me.essentials;

public interface IEssentials {
    Worth getWorth();
}
