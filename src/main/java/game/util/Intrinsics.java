/*
 * Empty abstract subclass of PacketFactory declaring no members of its own.
 */
package game.util;

import common.PacketFactory;

public abstract class Intrinsics extends PacketFactory {
}
