/*
 * A companion that idles until its health drops to zero, then hovers near the player and hunts
 * nearby enemies. Seeking follows a point 10 px left of and 25 px above the player. When
 * findTarget finds a valid target, the seeker chases it at fixed speed, and onHit kills every
 * overlapping target, credits its score and plays a short collect animation. Leaving idle sets the
 * player's lifeTimer to 140, and once it runs out the seeker flies off left.
 */
import com.nokia.mid.ui.DirectGraphics;

public class Seeker extends Body {
  public int imageIndex = 0;
  public int spriteFlip = 0;
  /**
   * The body chased in state 3; findTarget sets it, or nulls it when nothing qualifies.
   */
  public Body target = null;

  public Seeker() {
    kind = 2;
    x = 0;
    y = 0;
    halfWidth = 7 << 8;
    halfHeight = 7 << 8;
    hitOffsetX = 0;
    hitOffsetY = 0;
    hitWidth = 0;
    hitHeight = 0;
    hitOffsetX2 = 0;
    hitOffsetY2 = 0;
    hitWidth2 = 0;
    hitHeight2 = 0;
    damage = 10;
    health = 5;
    score = 300;
    setState(1);
  }

  public boolean isValidTarget(Body b) {
    if (b == null)
      return false;
    // Targets must be kind 3 with health and an active secondary hitbox, and their screen x (b.x +
    // originX) must be within 10 px outside 0..bufferWidth px.
    if (b.kind == 3 && b.health > 0 && b.hitWidth2 > 0 && b.hitHeight2 > 0 && b.x + game.camera.originX >= -(10 << 8) && b.x + game.camera.originX - (game.bufferWidth << 8) <= 10 << 8)
      return true;
    return false;
  }

  public void findTarget() {
    // The scan starts at index 2 and takes the first match.
    for (int i = 2; i < game.spriteCount; i++) {
      if (isValidTarget(game.sprites[i])) {
        target = game.sprites[i];
        return;
      }
    }
    target = null;
  }

  public void update() {
    move();
    // Outside idle, an expired lifeTimer sends the seeker off; in later ticks setState ignores the
    // repeat.
    if (state != 1 && game.player.lifeTimer <= 0)
      setState(5);
    switch (state) {
      case 1: // idle
        if (health <= 0) {
          setState(2);
        }
        break;
      case 2: // seek
        findTarget();
        if (target != null) {
          setState(3);
        } else {
          int destX = game.player.x - (10 << 8);
          int destY = game.player.y - (25 << 8);
          if (x > destX) {
            // Each tick closes a quarter of the gap, truncated toward zero. A gap of 400 moves
            // 100, and a gap under 4 moves nothing, so it may rest up to 3 units short.
            x += ((destX - x) / 4);
            if (x < destX)
              x = destX;
          } else if (x < destX) {
            x += ((destX - x) / 4);
            if (x > destX)
              x = destX;
          }
          if (y > destY) {
            y += ((destY - y) / 4);
            if (y < destY)
              y = destY;
          } else if (y < destY) {
            y += ((destY - y) / 4);
            if (y > destY)
              y = destY;
          }
        }
        break;
      case 3: // target
        if (!isValidTarget(target)) {
          setState(2);
        }
        break;
      case 4: // collect
        // imageIndex follows frame, so the animation runs images 0 to 4 and returns to seeking at
        // frame 4.
        this.imageIndex = this.frame;
        if (this.frame == 4) {
          setState(2);
        }
        break;
    }

    // Sprite facing follows the sign of velX, with zero counted as right.
    if (velX >= 0)
      spriteFlip = (DirectGraphics.FLIP_HORIZONTAL);
    else
      spriteFlip = (0x0000);
  }

  /**
   * Every overlapping valid target is killed, and its score is added to the player's.
   */
  public void onHit() {
    for (int i = 2; i < game.spriteCount; i++) {
      if (isValidTarget(game.sprites[i])) {
        if (collideBodies(game.sprites[i]) >= 0) {
          // Health -1 marks the target dead; a Crawler enters dying on its next update.
          game.sprites[i].health = -1;
          game.player.score += game.sprites[i].score;
          setState(4);
        }
      }

    }
  }

  public void setState(int newState) {
    if (newState == state)
      return;
    switch (newState) {
      case 1: // idle
        velX = 0;
        velY = 0;
        accelX = 0;
        accelY = 0;
        this.imageIndex = 4;
        break;
      case 2: // wander
        velX = 0;
        velY = 0;
        if (state == 1) {
          // Only waking from idle sets lifeTimer; later returns to seeking leave it alone.
          game.player.lifeTimer = 140;
        }
        this.imageIndex = 4;
        break;
      case 3: // chase target
        // The velocity is one fifth of the offset and is fixed at entry. For example, a target 50
        // px right gives 12800 / 5 = 2560.
        velX = (target.x - x) / 5;
        velY = (target.y - y) / 5;
        this.imageIndex = 0;
        break;
      case 4: // collect
        velX = 0;
        velY = 0;
        accelX = 0;
        accelY = 0;
        this.imageIndex = 0;
        break;
      case 5: // leave
        velX = -1000;
        velY = 0;
        accelX = 0;
        accelY = 0;
        this.imageIndex = 0;
        break;
    }
    frame = 0;
    state = (short) newState;
  }

  public void render() {
    game.spriteLayers[layer]
        .add(spriteFlip, ((game.camera.originY + y) >> 8) - 14, ((game.camera.originX + x) >> 8) - 14, this.imageIndex);
    this.accelerate();
  }
}
