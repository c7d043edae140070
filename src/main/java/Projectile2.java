/*
 * A shot moving at the velocity passed in, with no gravity or body size. Only its 5 by 5 px
 * primary hitbox is set, with damage 7. Its secondary hitbox is zero, so Seeker's target test
 * never picks it. render shows image 5 for frames 0 and 1, mirrored while velX >= 0, then
 * alternates images 6 and 7.
 */
import com.nokia.mid.ui.DirectGraphics;

class Projectile2 extends Body {

  public Projectile2(int velX, int velY) {
    kind = 3;
    this.velX = velX;
    this.velY = velY;
    x = 0;
    y = 0;
    halfWidth = 0;
    halfHeight = 0;
    hitOffsetX2 = 0;
    hitOffsetY2 = 0;
    hitWidth2 = 0;
    hitHeight2 = 0;
    hitOffsetX = 0;
    hitOffsetY = 0;
    hitWidth = 5 << 8;
    hitHeight = 5 << 8;
    accelX = 0;
    accelY = 0;
    health = 100;
    damage = 7;
    score = 0;
    frame = 0;
  }

  public void update() {
    move();
  }

  public void render() {
    if (frame <= 1) {
      if (velX >= 0)
        game.spriteLayers[layer]
            .add(DirectGraphics.FLIP_HORIZONTAL, ((game.camera.originY + y) >> 8) - 5, ((game.camera.originX + x) >> 8) - 9, 5);
      else
        game.spriteLayers[layer]
            .add(0x0000, ((game.camera.originY + y) >> 8) - 5, ((game.camera.originX + x) >> 8) - 10, 5);
    } else {
      switch (frame % 2) {
        case 0:
          game.spriteLayers[layer]
              .add(0x0000, ((game.camera.originY + y) >> 8) - 10, ((game.camera.originX + x) >> 8) - 10, 6);
          break;
        case 1:
          game.spriteLayers[layer]
              .add(0x0000, ((game.camera.originY + y) >> 8) - 10, ((game.camera.originX + x) >> 8) - 10, 7);
          break;
      }
    }
    this.accelerate();
  }
}
