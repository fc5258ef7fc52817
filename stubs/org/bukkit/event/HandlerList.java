// Stand-in for the Spigot API: the handlers registered for one event class. Not the real server.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class HandlerList {
    private static final List<HandlerList> allLists = new ArrayList<>();
    private final List<Registration> registrations = new ArrayList<>();

    public HandlerList() {
        synchronized (allLists) {
            allLists.add(this);
        }
    }

    /**
     * One handler method of a listener, as registerEvents finds it.
     */
    public record Registration(Listener listener, Plugin plugin, Method method, EventHandler handler) {
        public void callEvent(Event event) {
            if (handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                return;
            }
            try {
                // If the event's class does not fit the method's parameter, invoke throws
                // IllegalArgumentException here. Bukkit's executor checks the class first and
                // skips the handler.
                method.invoke(listener, event);
            } catch (InvocationTargetException ex) {
                Logger.getLogger("Server").log(Level.SEVERE, "Could not pass event " + event.getEventName()
                    + " to " + plugin.getName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    public synchronized void register(Registration registration) {
        registrations.add(registration);
        registrations.sort(Comparator.comparing(r -> r.handler().priority()));
    }

    public synchronized List<Registration> getRegistrations() {
        return new ArrayList<>(registrations);
    }

    public synchronized void unregister(Listener listener) {
        registrations.removeIf(r -> r.listener() == listener);
    }

    public synchronized void unregister(Plugin plugin) {
        registrations.removeIf(r -> r.plugin() == plugin);
    }

    public static void unregisterAll(Listener listener) {
        synchronized (allLists) {
            allLists.forEach(list -> list.unregister(listener));
        }
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (allLists) {
            allLists.forEach(list -> list.unregister(plugin));
        }
    }
}
