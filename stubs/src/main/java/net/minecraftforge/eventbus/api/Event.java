// Stand-in for Forge 47's Event (host stub): the base of every event.
package net.minecraftforge.eventbus.api;

public class Event {
}
